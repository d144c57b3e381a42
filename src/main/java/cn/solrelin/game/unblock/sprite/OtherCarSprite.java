package cn.solrelin.game.unblock.sprite;

import android.graphics.Bitmap;

import cn.solrelin.game.unblock.activity.GameActivity;

/**
 * Starts at 320dp and moves up 5dp on every getSprite call, so call it once per frame.
 */
public class OtherCarSprite {
	private GameActivity _act;
	private int _iType;
	private float _fDensity;
	
	public float _fY;
	
	public OtherCarSprite(GameActivity act,int iType,float fDensity)
	{
		_fY = 320 * fDensity;
		
		_act = act;
		_iType = iType;
		
		_fDensity = fDensity;
	}
	
	public Bitmap getSprite()
	{
		_fY -= 5 * _fDensity;
		return _act.arrOtherCar[_iType];
	}
}
