/*
 * Holds a fixed position and a type index; getSprite looks up bmpHouseRoot[_iType] on the scene
 * activity each call.
 */
package cn.solrelin.game.unblock.sprite;

import android.graphics.Bitmap;

import cn.solrelin.game.unblock.activity.SceneActivity;

public class HouseRootSprite {
	private SceneActivity _act;
	
	public float _fX;
	public float _fY;
	
	public int _iType;
	
	public HouseRootSprite(float fX,float fY,int iType,SceneActivity act)
	{
		_fX = fX;
		_fY = fY;
		
		_iType = iType;
		
		_act = act;
	}
	
	public Bitmap getSprite()
	{
		return _act.bmpHouseRoot[_iType];
	}
}
