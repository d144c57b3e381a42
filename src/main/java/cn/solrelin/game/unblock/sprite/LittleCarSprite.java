/*
 * Moves the car marker on the scene map along a chain of waypoints, given parallel arrays of x, y,
 * angle and per-segment step counts. Segment i joins waypoint i and i + 1 and takes arrStep[i]
 * steps. setDesDoc picks a direction and starts the animation, and getSprite, called once per
 * frame, advances it and updates the matrix. Reaching waypoint 0 posts MSG_LAST_SCENE and waypoint
 * 33 posts MSG_NEXT_SCENE.
 */
package cn.solrelin.game.unblock.sprite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import cn.solrelin.game.unblock.activity.SceneActivity;

public class LittleCarSprite {
	private SceneActivity _act;
	private Handler _mHandler;
	
	private final float X;
	private final float Y;
	
	private int _iCurDoc;
	private int _iDesDoc;
	
	private float[] _arrDocX;
	private float[] _arrDocY;
	private float[] _arrDocDeg;
	private int[] _arrStep;
	
	private boolean _bAnimation;
	private boolean _bFront;
	private float _fX;
	private float _fY;
	private float _fDegrees;
	private int _iSegmentSteps;
	
	private final int DURATION = 5;
	private int iDuration = 0;
	private int iStep = 0;
	
	public float _fSpeedX;
	public float _fSpeedY;
	public float _fSpeedDeg;
	
	public Matrix matrix;

	public LittleCarSprite(float[] arrDocX,float[] arrDocY,float[] arrDocDeg,int[] arrStep,int iCurDoc,int iCurCar,Handler h,SceneActivity act)
	{
		// Pivot for the rotation, 7 by 11 dp from the sprite's position.
		X = 7 * act.fDensity;
		Y = 11 * act.fDensity;
		
		_iCurDoc = iCurDoc;
		_iDesDoc = iCurDoc;
		
		// The arrays are kept by reference, so later changes to them by the caller affect the
		// path.
		_arrDocX = arrDocX;
		_arrDocY = arrDocY;
		_arrStep = arrStep;
		_arrDocDeg = arrDocDeg;
		
		_fX = arrDocX[iCurDoc];
		_fY = arrDocY[iCurDoc];
		_fDegrees = arrDocDeg[iCurDoc];
		
		matrix = new Matrix();
		matrix.setTranslate(_fX,_fY);
		matrix.postRotate(_fDegrees,_fX+X, _fY+Y);
		
		_bAnimation = false;
		
		_mHandler = h;

		_act = act;
	}
	
	public void setDesDoc(int iDesDoc)
	{
		// Choosing the current waypoint snaps to it and re-sends any end-of-path message.
		if(iDesDoc == _iCurDoc)
		{
			_iDesDoc = iDesDoc;
			
			arriveDestination();
		}
		else
		{
			if(iDesDoc>_iCurDoc)
			{
				_bFront = true;
				_iSegmentSteps = _arrStep[_iCurDoc];
				
				// Splits the segment into _iSegmentSteps equal moves, e.g. 60px over 12 steps is 5px
				// per move. A zero step count gives infinite speed.
				_fSpeedX = (_arrDocX[_iCurDoc+1]-_fX)/_iSegmentSteps;
				_fSpeedY = (_arrDocY[_iCurDoc+1]-_fY)/_iSegmentSteps;
				_fSpeedDeg = (_arrDocDeg[_iCurDoc+1]-_fDegrees)/_iSegmentSteps;
			}
			else if(iDesDoc<_iCurDoc)
			{
				_bFront = false;
				// Going backward uses the count of the segment ending at the current waypoint.
				_iSegmentSteps = _arrStep[_iCurDoc-1];
				
				_fSpeedX = (_arrDocX[_iCurDoc-1]-_fX)/_iSegmentSteps;
				_fSpeedY = (_arrDocY[_iCurDoc-1]-_fY)/_iSegmentSteps;
				_fSpeedDeg = (_arrDocDeg[_iCurDoc-1]-_fDegrees)/_iSegmentSteps;
			}
			
			// Called mid-move, the speeds are recomputed from the in-between position, so the
			// segment restarts with a full step count.
			iDuration = 0;
			iStep = 0;

			_iDesDoc = iDesDoc;
			_bAnimation = true;
		}
	}
	
	public void arriveDestination()
	{
		_bAnimation = false;
		
		_iCurDoc = _iDesDoc;
		
		_fX = _arrDocX[_iCurDoc];
		_fY = _arrDocY[_iCurDoc];
		_fDegrees = _arrDocDeg[_iCurDoc];
		
		matrix.setTranslate(_fX,_fY);
		matrix.postRotate(_fDegrees,_fX+X, _fY+Y);
		
		// Waypoints 0 and 33 act as the ends of the path and hand control to the activity.
		if(_iCurDoc == 0)
			_mHandler.sendEmptyMessage(SceneActivity.MSG_LAST_SCENE);
		else if(_iCurDoc == 33)
			_mHandler.sendEmptyMessage(SceneActivity.MSG_NEXT_SCENE);
	}
	
	public Bitmap getSprite()
	{
		if(_bAnimation)
		{
			// One step per five calls after the first: _iDuration counts 1 to 5, so the first step
			// comes on the sixth call and later ones on every fifth.
			if(iDuration==DURATION)
			{
				_fX += _fSpeedX;
				_fY += _fSpeedY;
				_fDegrees += _fSpeedDeg;
	
				matrix.setTranslate(_fX,_fY);
				matrix.postRotate(_fDegrees,_fX+X, _fY+Y);
				
				iDuration = 0;
				iStep ++;
				if(iStep==_iSegmentSteps)
				{
					iStep=0;
					
					if(_bFront)
						_iCurDoc ++;
					else
						_iCurDoc --;
					
					// Snapping to the exact waypoint removes float drift from the added increments
					// before the next segment's speeds are worked out.
					_fX = _arrDocX[_iCurDoc];
					_fY = _arrDocY[_iCurDoc];
					_fDegrees = _arrDocDeg[_iCurDoc];
					
					if(_iCurDoc==_iDesDoc)
					{
						_bAnimation = false;
						
						if(_iCurDoc == 0)
							_mHandler.sendEmptyMessage(SceneActivity.MSG_LAST_SCENE);
						else if(_iCurDoc == 33)
							_mHandler.sendEmptyMessage(SceneActivity.MSG_NEXT_SCENE);
					}
					else
					{
						if(_bFront)
						{
							_iSegmentSteps = _arrStep[_iCurDoc];
							
							_fSpeedX = (_arrDocX[_iCurDoc+1]-_fX)/_iSegmentSteps;
							_fSpeedY = (_arrDocY[_iCurDoc+1]-_fY)/_iSegmentSteps;
							_fSpeedDeg = (_arrDocDeg[_iCurDoc+1]-_fDegrees)/_iSegmentSteps;
						}
						else
						{
							_iSegmentSteps = _arrStep[_iCurDoc-1];
							
							_fSpeedX = (_arrDocX[_iCurDoc-1]-_fX)/_iSegmentSteps;
							_fSpeedY = (_arrDocY[_iCurDoc-1]-_fY)/_iSegmentSteps;
							_fSpeedDeg = (_arrDocDeg[_iCurDoc-1]-_fDegrees)/_iSegmentSteps;
						}
					}
				}
			}
			
			iDuration++;
		}

		return _act.bmpCarInScene;
	}
}
