/*
 * Models one car on the game board and animates it frame by frame. The constructor turns the car
 * type into length, orientation and pixel size, and its grid cell into a pixel position held in
 * _matrix. The caller sets _iAnimation and _fDestination, and each getSprite call advances the
 * chosen animation one frame before returning the bitmap. The translate animation slides along the
 * car's axis until it reaches the destination; the rotate animation is an exit that waits, drives
 * right, turns and drives up, then posts MSG_FINISH_GAME.
 */
package cn.solrelin.game.unblock.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.GameCanvas;
import cn.solrelin.game.unblock.activity.GameActivity;

public class CarSprite {
	private GameActivity _act;
	private Handler _mHandler;
	
	private float _fDegrees;
	
	private int _iType;
	/**
	 * Frames to wait at the start of the exit animation before the car moves.
	 */
	private final int DURATION=50;
	private int _iDuration=0;
	
	/**
	 * Exit phase: 0 waits and then drives right, 1 turns, 2 drives up.
	 */
	private int iState;
	
	public int _iID;	
	
	public int _iDirection;
	public int _iX;
	public int _iY;
	public float _fHeight;
	public float _fWidth;
	public float _fX;
	public float _fY;
	public int _iLength;
	
	public int _iAnimation=GameCanvas.CAR_ANIM_STOP;
	public float _fDestination;
	
	public Matrix _matrix;
	
	public CarSprite(int iX,int iY,int iType,int iID,Handler h,GameActivity act)
	{
		iState=0;
		
		_iID =iID;
		_iY = iY;
		_iType=iType;
		_mHandler = h;
		
		_act = act;
		
		// Horizontal types shift the given column left by length minus one, so type 2 at iX 5
		// occupies columns 3 to 5. Vertical types keep the cell as the top one. Each cell is 36
		// dp.
		switch(iType)
		{
		case 0:
			_iX = iX - 1;
			_fWidth = 72 * _act.fDensity;
			_fHeight = 36 * _act.fDensity;
			_iDirection = ChuCheKuApp.CAR_DIRECTION_X;
			_iLength = 2;
			break;
			
		case 1:
			_iX = iX - 1;
			_fWidth = 72 * _act.fDensity;
			_fHeight = 36 * _act.fDensity;
			_iDirection = ChuCheKuApp.CAR_DIRECTION_X;
			_iLength = 2;
			break;
			
		case 2:
			_iX = iX - 2;
			_fWidth = 108 * _act.fDensity;
			_fHeight = 36 * _act.fDensity;
			_iDirection = ChuCheKuApp.CAR_DIRECTION_X;
			_iLength = 3;
			break;
			
		case 3:
			_iX = iX;
			_fWidth = 36 * _act.fDensity;
			_fHeight = 72 * _act.fDensity;
			_iDirection = ChuCheKuApp.CAR_DIRECTION_Y;
			_iLength = 2;
			break;
			
		case 4:
			_iX = iX;
			_fWidth = 36 * _act.fDensity;
			_fHeight = 108 * _act.fDensity;
			_iDirection = ChuCheKuApp.CAR_DIRECTION_Y;
			_iLength = 3;
			break;
		}
		
		// Margin plus cell index times grid width, in dp scaled by density.
		_fX = ChuCheKuApp.LAYOUT_MARGIN_LEFT * act.fDensity + (ChuCheKuApp.WIDTH_GRID * act.fDensity) * _iX;
		_fY = ChuCheKuApp.LAYOUT_MARGIN_TOP * act.fDensity + (ChuCheKuApp.WIDTH_GRID * act.fDensity) * _iY; 

		_matrix = new Matrix();
		
		_matrix.setTranslate(_fX,_fY);
	}	

	public Bitmap getSprite()
	{
		if(_iAnimation==GameCanvas.CAR_ANIM_TRANSLATE)
		{
			if(_iDirection == ChuCheKuApp.CAR_DIRECTION_X)
			{
				// Steps 5 dp per frame and snaps at the end. At density 2, moving from 0 to 25
				// goes 10, 20, 30, then snaps to 25 and stops.
				if(_fX > _fDestination)
				{
					_fX -= 5 * _act.fDensity;
					if(_fX <= _fDestination)
					{
						_fX=_fDestination;
						_iAnimation=GameCanvas.CAR_ANIM_STOP;
					}
				}
				else if(_fX < _fDestination)
				{
					_fX += 5 * _act.fDensity;
					if(_fX >= _fDestination)
					{
						_fX=_fDestination;
						_iAnimation=GameCanvas.CAR_ANIM_STOP;
					}
				}
			}
			else
			{
				if(_fY > _fDestination)
				{
					_fY -= 5 * _act.fDensity;
					if(_fY <= _fDestination)
					{
						_fY=_fDestination;
						_iAnimation=GameCanvas.CAR_ANIM_STOP;
					}
				}
				else if(_fY < _fDestination)
				{
					_fY += 5 * _act.fDensity;
					if(_fY >= _fDestination)
					{
						_fY=_fDestination;
						_iAnimation=GameCanvas.CAR_ANIM_STOP;
					}
				}
			}
			
			_matrix.setTranslate(_fX,_fY);
		}
		else if(_iAnimation==GameCanvas.CAR_ANIM_ROTATE)
		{
			if(iState==0)
			{
				// The first 50 calls only count; after that _iDuration stays at 50, so the car
				// drives right on every frame.
				if(_iDuration<DURATION)
				{
					_iDuration++;
				}
				else if(_iDuration==DURATION)
				{
					_fX += 5 * _act.fDensity;
					if(_fX >= _fDestination)
					{
						_fX=_fDestination;
						iState=1;
					}
				}
				
				_matrix.setTranslate(_fX,_fY);
			}
			else if(iState==1)
			{
				// 5 degrees per frame reaches -90 after 18 frames, creeping 3 dp right each time,
				// rotating about the top-left point.
				_fDegrees -= 5;
				_fX += 3 * _act.fDensity;
				
				if(_fDegrees <= -90)
				{
					_fDegrees=-90;
					iState=2;
				}
				
				_matrix.setTranslate(_fX,_fY);
				_matrix.postRotate(_fDegrees,_fX, _fY);
			}
			else
			{
				_fY -= 5 * _act.fDensity;
				if(_fY <= 0)
				{
					_fY=0;
					// Switching to stop keeps the finish message from being sent more than once.
					_iAnimation=GameCanvas.CAR_ANIM_STOP;
					
					//car go out
					_mHandler.sendEmptyMessage(GameActivity.MSG_FINISH_GAME);
				}
				
				_matrix.setTranslate(_fX,_fY);
				_matrix.postRotate(-90,_fX, _fY);
			}
		}
		
		// Type 0 uses arrBmp[2]; types 1 to 4 map to bmpCar[0] to bmpCar[3].
		return _iType==0 ? _act.arrBmp[2] : _act.bmpCar[_iType-1];
	}
}
