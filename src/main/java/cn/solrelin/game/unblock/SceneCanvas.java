/*
 * Shows a scene map on a SurfaceView: road sprites, numbered house sprites and a little car sprite
 * that follows a path of points. The constructor sets up the label paint and calls initGame, which
 * picks the hard-coded layout for act.iCurScene, scales it by act.fDensity and builds the sprite
 * lists. surfaceCreated starts a SceneThread and surfaceDestroyed clears its flag. onDraw paints
 * the background, then roads, houses and the car, in that order, so later layers cover earlier
 * ones. Touches go to the thread once it exists.
 */
package cn.solrelin.game.unblock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.game.unblock.activity.SceneActivity;
import cn.solrelin.game.unblock.sprite.HouseRootSprite;
import cn.solrelin.game.unblock.sprite.LittleCarSprite;
import cn.solrelin.game.unblock.sprite.RoadSprite;

import java.util.concurrent.CopyOnWriteArrayList;

public class SceneCanvas extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Recreated on every surfaceCreated, so it only refers to the thread of the most recent
	 * surface.
	 */
	public SceneThread mThread;
	private SurfaceHolder holder = this.getHolder();
	public Handler mHandler;
	
	/**
	 * Copy-on-write lists let onDraw iterate over a snapshot, so an add during drawing cannot
	 * throw ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<RoadSprite> arrRoad;
	public CopyOnWriteArrayList<HouseRootSprite> arrHouseRoot;
	public LittleCarSprite littleCar;
	/**
	 * Scaled house positions for the current scene, parallel to arrHouseRootY and filled by
	 * initGame.
	 */
	public float[] arrHouseRootX;
	public float[] arrHouseRootY;
	
	private Paint paint;
	
	public SceneActivity act;
	
	/**
	 * The context must be a SceneActivity, or the cast throws ClassCastException.
	 */
	public SceneCanvas(Context context, Handler handler) {
		super(context);
		
		holder.addCallback(this);
		
		mHandler = handler;
		act = (SceneActivity)context;
		
		paint = new Paint();
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "ClockworkOrange.ttf");
		paint.setTypeface(tf);
		// Text size is 15 density-scaled units, so labels keep their physical size across screen
		// densities.
		paint.setTextSize(15 * act.fDensity);
		
		paint.setColor(context.getResources().getColor(R.color.blue));
		
		// Runs last because it reads act and fills the sprite lists that onDraw needs.
		initGame();
	}
	
	

	//初始化游戏
	public void initGame()
	{
		float[] arrRoadX = null;//道路数组
		float[] arrRoadY = null;
		int[] arrRoadDirection = null;//道路方向数组
		float[] arrDocX = null;//轨迹点及坐标
		float[] arrDocY = null;
		float[] arrDocDeg = null;//轨迹旋转角度
		int[] arrStep = null;
		
		// In scene 0 the first three path points are (0, 0) with angle 0 and step 0.
		if(act.iCurScene == 0)
		{
			arrRoadX = new float[]{//道路数组
				15 * act.fDensity,
				59 * act.fDensity,
				179 * act.fDensity,
				299 * act.fDensity,
				369 * act.fDensity,
				319 * act.fDensity,
				79 * act.fDensity,
				41 * act.fDensity,
				98 * act.fDensity,
				304 * act.fDensity,
				408 * act.fDensity
			};
			
			arrRoadY = new float[]{//道路数组
				254.5f * act.fDensity,
				275 * act.fDensity, 
				263 * act.fDensity, 
				272 * act.fDensity,
				206 * act.fDensity,
				185 * act.fDensity,
				170.5f * act.fDensity,
				105 * act.fDensity,
				84 * act.fDensity, 
				94.3f * act.fDensity,
				84.5f * act.fDensity
			};
			
			// One direction code per road, parallel to arrRoadX and arrRoadY (11 entries).
			arrRoadDirection = new int[]{//道路方向数组
				3,
				3,
				3,
				3,
				0,
				2,
				2,
				0,
				3,
				3,
				3
			};
			
			arrHouseRootX = new float[]{//房子图标
				18 * act.fDensity,
				141 * act.fDensity,
				260 * act.fDensity,
				331 * act.fDensity,
				440.5f * act.fDensity,
				320.2f * act.fDensity,
				82.5f * act.fDensity,
				55 * act.fDensity,					
				263 * act.fDensity,
				371 * act.fDensity
			};
			
			arrHouseRootY = new float[]{
				257.0f * act.fDensity,
				290.5f * act.fDensity, 
				266 * act.fDensity, 
				284 * act.fDensity,
				208 * act.fDensity,
				187 * act.fDensity,
				176 * act.fDensity,
				113.7f * act.fDensity,
				87 * act.fDensity, 
				111 * act.fDensity
			};
			
			arrDocX = new float[]{//轨迹点及坐标	
				0,
				0,
				0,
				25 * act.fDensity,
				61 * act.fDensity,
				98 * act.fDensity,
				149 * act.fDensity,
				190 * act.fDensity,
				239 * act.fDensity,
				268 * act.fDensity,
				292 * act.fDensity,
				310 * act.fDensity,
				339 * act.fDensity,
				425 * act.fDensity,
				455 * act.fDensity,
				460 * act.fDensity,
				437 * act.fDensity,
				377 * act.fDensity,
				335 * act.fDensity,
				227 * act.fDensity,
				160 * act.fDensity,
				100 * act.fDensity,
				60 * act.fDensity,
				50 * act.fDensity,
				65 * act.fDensity,
				120 * act.fDensity,
				202 * act.fDensity,
				270 * act.fDensity,
				306 * act.fDensity,
				348 * act.fDensity,
				378 * act.fDensity,
				407 * act.fDensity,
				432 * act.fDensity,
				453 * act.fDensity
			};
			
			arrDocY = new float[]{//轨迹点Y坐标
				0,
				0,
				0,
				261 * act.fDensity,
				281 * act.fDensity,
				291 * act.fDensity,
				295 * act.fDensity,
				291 * act.fDensity,
				278 * act.fDensity,
				269 * act.fDensity,
				276 * act.fDensity,
				282 * act.fDensity,
				288 * act.fDensity,
				267 * act.fDensity,
				237 * act.fDensity,
				209 * act.fDensity,
				184 * act.fDensity,
				180 * act.fDensity,
				183 * act.fDensity,
				188 * act.fDensity,
				183 * act.fDensity,
				172 * act.fDensity,
				160 * act.fDensity,
				140 * act.fDensity,
				119 * act.fDensity,
				98 * act.fDensity,
				85 * act.fDensity,
				90 * act.fDensity,
				99 * act.fDensity,
				109 * act.fDensity,
				115 * act.fDensity,
				117 * act.fDensity,
				115 * act.fDensity,
				111 * act.fDensity
			};
			
			
			arrDocDeg = new float[]{//轨迹旋转角度
				0,
				0,
				0,
				30,
				21,
				11,
				-5,
				-11,
				-17,
				0,22,17,0,
				-35,-70,-120,-165,-185,-183,-176,-172,-168,-142,-56,-25,-16,2,8,12,12,7,-3,-8,-13
			};
			
			arrStep = new int[]{
				0,
				0,
				0,
				5,4,5,5,5,3,3,3,3,7,
				5,4,5,4,4,8,7,7,4,4,4,4,5,6,5,4,4,3,3,3
			};
		}else if(act.iCurScene == 1)
		{
			arrRoadX = new float[]{//道路数组
					0 * act.fDensity,
					54.5f * act.fDensity,
					14 * act.fDensity,
					36 * act.fDensity,
					152 * act.fDensity,
					260 * act.fDensity,
					326 * act.fDensity,
					314.5f * act.fDensity,
					211 * act.fDensity,
					228.5f * act.fDensity,
					385 * act.fDensity
				};
				
				arrRoadY = new float[]{//道路数组
					75 * act.fDensity,
					103 * act.fDensity, 
					169 * act.fDensity, 
					228 * act.fDensity,
					199 * act.fDensity,
					217 * act.fDensity,
					205 * act.fDensity,
					137 * act.fDensity,
					92.5f * act.fDensity, 
					31 * act.fDensity,
					54.5f * act.fDensity
				};
				
				arrRoadDirection = new int[]{//道路方向数组
					3,
					1,
					1,
					3,
					3,
					3,
					3,
					2,
					2,
					3,
					3
				};
				
				arrHouseRootX = new float[]{//房子图标
					109 * act.fDensity,
					59 * act.fDensity,
					16 * act.fDensity,
					111 * act.fDensity,
					218.5f * act.fDensity,
					285 * act.fDensity,
					439 * act.fDensity,
					318 * act.fDensity,
					214.5f * act.fDensity,					
					344 * act.fDensity
				};
				
				arrHouseRootY = new float[]{
						78.0f * act.fDensity,
						146 * act.fDensity, 
						205 * act.fDensity, 
						277 * act.fDensity,
						203 * act.fDensity,
						248.5f * act.fDensity,
						209 * act.fDensity,
						148.5f * act.fDensity,
						95 * act.fDensity, 
						45 * act.fDensity
				};
				
				arrDocX = new float[]{//轨迹点及坐标
					0,
					39 * act.fDensity,
					78 * act.fDensity,
					113 * act.fDensity,
					101 * act.fDensity,
					84 * act.fDensity,
					68 * act.fDensity,
					51 * act.fDensity,
					35 * act.fDensity,
					25 * act.fDensity,
					57 * act.fDensity,
					90 * act.fDensity,
					122 * act.fDensity,
					150 * act.fDensity,
					192 * act.fDensity,
					227 * act.fDensity,
					248 * act.fDensity,
					269 * act.fDensity,
					289 * act.fDensity,
					325 * act.fDensity,
					358 * act.fDensity,
					452 * act.fDensity,
					430 * act.fDensity,
					376 * act.fDensity,
					338 * act.fDensity,
					301 * act.fDensity,
					260 * act.fDensity,
					228 * act.fDensity,
					288 * act.fDensity,
					307 * act.fDensity,
					348 * act.fDensity,
					386 * act.fDensity,
					425 * act.fDensity,
					463 * act.fDensity
				};
				
				arrDocY = new float[]{//轨迹点Y坐标
					99.5f * act.fDensity,
					94 * act.fDensity,
					89 * act.fDensity,
					82.5f * act.fDensity,
					101.5f * act.fDensity,
					121 * act.fDensity,
					140 * act.fDensity,
					162 * act.fDensity,
					181 * act.fDensity,
					206.5f * act.fDensity,
					231.5f * act.fDensity,
					257 * act.fDensity,
					282 * act.fDensity,
					267 * act.fDensity,
					232 * act.fDensity,
					207 * act.fDensity,
					221 * act.fDensity,
					235 * act.fDensity,
					250 * act.fDensity,
					275 * act.fDensity,
					276 * act.fDensity,
					219 * act.fDensity,
					192 * act.fDensity,
					166 * act.fDensity,
					147 * act.fDensity,
					130 * act.fDensity,
					110 * act.fDensity,
					98 * act.fDensity,
					45 * act.fDensity,
					37 * act.fDensity,
					49 * act.fDensity,
					61 * act.fDensity,
					73 * act.fDensity,
					85 * act.fDensity
				};
				
				
				arrDocDeg = new float[]{//轨迹旋转角度
					-10,
					-10,
					-10,
					20,
					128,
					128,
					128,
					128,
					128,
					36,36,36,0,
					-38,-38,0,36,36,36,36,
					-34,-34,-156,-156,-156,-156,-156,
					-43,-43,18,18,18,18,18
				};
				
				arrStep = new int[]{
					3,3,3,
					4,3,4,3,3,3,3,4,4,
					4,4,4,3,3,3,4,5,8,5,5,5,5,5,5,7,3,4,4,4,4
				};
		}
		
		arrRoad = new CopyOnWriteArrayList<RoadSprite>();
		arrHouseRoot = new CopyOnWriteArrayList<HouseRootSprite>();
		
		// j counts houses added and also indexes arrHouseRootY.
		int j = 0;
		int iHouseType = 0;
		for(float fHouseRootX : arrHouseRootX)
		{
			// Only the house whose index equals act.iCurTheme gets type 1. Every other house gets
			// type 0.
			if(j == act.iCurTheme)
			{
				iHouseType = 1;
			}else
			{
				iHouseType = 0;
			}
			
			HouseRootSprite root = new HouseRootSprite(fHouseRootX, arrHouseRootY[j], iHouseType, act);
			arrHouseRoot.add(root);
			j ++;
			
			// The loop stops after iMaxRoot + 1 houses. For example, iMaxRoot = 3 adds houses 0 to
			// 3. If that limit is over 10, the loop ends at the array's end instead.
			if(j == act.iMaxRoot + 1)
			{
				break;
			}
		}
		
		int i = 0;
		boolean bCut = false;
		for(float fRoadX : arrRoadX)
		{
			bCut = false;
			// A pending ANIM_LEVEL marks the road at index gTheme with bCut. gAnimation is then
			// reset to ANIM_NO and saved, so the flag is used for one road only and is not
			// repeated on a later initGame.
			if(act.app.gAnimation == ChuCheKuApp.ANIM_LEVEL)
			{
				if(i == act.app.gTheme)
				{
					bCut = true;
					act.app.gAnimation = ChuCheKuApp.ANIM_NO;
					act.app.save();
				}
			}
			
			RoadSprite road = new RoadSprite(fRoadX, arrRoadY[i], i, arrRoadDirection[i], bCut, mHandler, act);
			arrRoad.add(road);
			i ++;
			
			// The limit applies only when showing scene gScene, where roads 0 to iMaxTheme are
			// added. For example, iMaxTheme = 4 gives 5 roads. Any other scene gets all 11 roads.
			if(act.iCurScene == act.app.gScene && i == act.iMaxTheme + 1)
			{
				break;
			}
		}		
		
		// The fifth argument is (iCurTheme + 1) * 3. For example, iCurTheme = 2 passes 9.
		littleCar = new LittleCarSprite(
			arrDocX, 
			arrDocY, 
			arrDocDeg, 
			arrStep,		
			(act.iCurTheme + 1) * 3, 
			act.app.gCurCar,
			mHandler, 
			act
		);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	/**
	 * A new thread is created and started on each surface creation, so a recreated surface gets a
	 * fresh thread rather than restarting the old one.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new SceneThread(holder, this, act.fDensity);
		mThread.start();
	}

	/**
	 * Only the flag is cleared. This method neither waits for the thread to finish nor drops
	 * mThread.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mThread != null)
			mThread.setFlag(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {//重绘
		//画背景
		canvas.drawBitmap(act.bmpSceneBg, 0, 0, null);
		
		//画道路
		for(RoadSprite road : arrRoad)
		{
			canvas.drawBitmap(road.getSprite(), road._fX, road._fY, null);
		}
		
		//画房子
		int j = 1;
		for(HouseRootSprite root : arrHouseRoot)
		{
			canvas.drawBitmap(root.getSprite(), root._fX, root._fY, null);
			// The label sits 15 density-scaled units right of and below the sprite's top-left
			// corner.
			canvas.drawText(j + "", root._fX + 15 * act.fDensity, root._fY + 15 * act.fDensity, paint);
			j ++;
		}
		
		//画车
		canvas.drawBitmap(littleCar.getSprite(), littleCar.matrix, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before a surface exists there is no thread. The touch is then reported as handled and
		// not acted on.
		if (mThread == null) return true;
    	return mThread.doOnTouch(event);
	}
	
}
