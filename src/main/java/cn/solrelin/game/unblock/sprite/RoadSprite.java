/*
 * Reveals a road bitmap bit by bit in one of four directions. When cut is false, getSprite returns
 * the full bitmap. When cut is true, each call crops a larger part of bmpRes by about 2 dp. For up
 * and left it also moves the drawn origin so the far edge stays in place. Once the road is fully
 * shown, cut is cleared and MSG_HOUSE_OUT is posted to the handler.
 */
package cn.solrelin.game.unblock.sprite;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import cn.solrelin.game.unblock.activity.SceneActivity;

public class RoadSprite {
	private SceneActivity _act;
	private Handler _mHandler;
	
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;
	
	public float _fX;
	public float _fY;
	
	private float _fTempX;
	private float _fTempY;
	
	private int iWidth;
	private int iHeight;
	private int _iCurPx;
	
	private int _iDirection;
	private boolean _bCut;
	
	private Bitmap bmp;
	private Bitmap bmpRes;
	
	public RoadSprite(float fX,float fY,int index,int iDirection,boolean cut,Handler h,SceneActivity act)
	{
		_fX = fX;
		_fY = fY;
		_fTempX = fX;
		_fTempY = fY;
		
		_mHandler = h;
		
		_act = act;
		
		_bCut = cut;
		_iDirection = iDirection;
		
		bmpRes = _act.bmpRoad[index];
		iWidth = bmpRes.getWidth();
		iHeight = bmpRes.getHeight();
		
		// Up and left start fully hidden, with the origin at the bottom or right edge; down and
		// right start from zero size at the origin.
		if(_bCut)
		{
			switch(iDirection)
			{
			case DIRECTION_UP:
				_iCurPx = iHeight;
				_fY += iHeight;
				break;
				
			case DIRECTION_DOWN:
				_iCurPx = 0;
				break;
				
			case DIRECTION_LEFT:
				_iCurPx = iWidth;
				_fX += iWidth;
				break;
				
			case DIRECTION_RIGHT:
				_iCurPx = 0;
				break;
			}
		}
	}
	
	public Bitmap getSprite()
	{
		if(_bCut)
		{
			// Frees the crop from the previous call before making a new one, so at most one crop
			// is held.
			if(bmp!=null)
				bmp.recycle();
			
			switch(_iDirection)
			{
			case DIRECTION_UP:
				// The int counter is truncated after each float step, and the position follows the
				// counter, so the far edge stays put. Clamping keeps the crop inside the bitmap,
				// since createBitmap rejects regions that fall outside it.
				_iCurPx -= 2 * _act.fDensity;
				_fY = _fTempY + _iCurPx;
				
				if(_iCurPx<0)
				{
					_iCurPx=0;
					_fY = _fTempY;
				}
				
				bmp = Bitmap.createBitmap(bmpRes,0,_iCurPx,iWidth,iHeight-_iCurPx);
				
				if(_iCurPx==0)
					_bCut = false;
				break;
				
			case DIRECTION_DOWN:
				// The compound assignment truncates to int. At density 1.5 it grows 3 px per call,
				// so a 100 px road takes 34 calls: 99, then 102, clamped to 100.
				_iCurPx += 2 * _act.fDensity;
				
				if(_iCurPx>iHeight)
					_iCurPx=iHeight;
				
				bmp = Bitmap.createBitmap(bmpRes,0,0,iWidth,_iCurPx);
				
				if(_iCurPx==iHeight)
					_bCut = false;
				break;
				
			case DIRECTION_LEFT:
				_iCurPx -= 2 * _act.fDensity;
				_fX = _fTempX + _iCurPx;
				
				if(_iCurPx<0)
				{
					_iCurPx=0;
					_fX = _fTempX;
				}
				
				bmp = Bitmap.createBitmap(bmpRes,_iCurPx,0,iWidth-_iCurPx,iHeight);
				
				if(_iCurPx==0)
					_bCut = false;
				break;
				
			case DIRECTION_RIGHT:
				_iCurPx += 2 * _act.fDensity;
				
				if(_iCurPx>iWidth)
					_iCurPx=iWidth;
				
				bmp = Bitmap.createBitmap(bmpRes,0,0,_iCurPx,iHeight);
				
				if(_iCurPx==iWidth)
					_bCut = false;
				break;
			}
			
			// Sent once, because later calls take the uncut branch.
			if(!_bCut)
			{
				Log.v("car", "road--sendMessage");
				_mHandler.sendEmptyMessage(SceneActivity.MSG_HOUSE_OUT);
			}
			
			return bmp;
		}
		else
			return bmpRes;
	}
}
