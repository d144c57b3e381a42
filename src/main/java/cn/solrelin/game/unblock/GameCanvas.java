/*
 * Runs one puzzle board. It builds cars and barriers for the current scene, theme and level from a
 * string resource, and tracks occupied cells, current and best step counts and an undo stack. It
 * also draws the board with passing traffic. A GameThread started when the surface exists calls
 * onDraw each frame and receives the touch events; game state is exposed as public fields. UI
 * updates reach the activity through the handler, as a refresh after a level loads and after each
 * undo.
 */
package cn.solrelin.game.unblock;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.game.unblock.activity.GameActivity;
import cn.solrelin.game.unblock.dataitem.UndoItem;
import cn.solrelin.game.unblock.sprite.BarrierSprite;
import cn.solrelin.game.unblock.sprite.CarSprite;
import cn.solrelin.game.unblock.sprite.OtherCarSprite;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCanvas extends SurfaceView implements SurfaceHolder.Callback{
	
	public static final int CAR_ANIM_STOP = 0;
	public static final int CAR_ANIM_TRANSLATE = 1;		
	public static final int CAR_ANIM_ROTATE = 2;
	
	public boolean bPass;
	public int iTargetCar;	
	public CopyOnWriteArrayList<CarSprite>  arrCar;
	
	private ArrayList<BarrierSprite> arrBarrier;
	public ArrayList<UndoItem> arrUndo;	
	public int[] arrMap;
	/**
	 * Cell indices (y * NUM_X + x) covered by any car or barrier; entries are added and removed by
	 * value.
	 */
	public ArrayList<Integer> arrStop;
	public int iStep;
	public int iBestStep;
	public String[] arrBest;
	private CopyOnWriteArrayList<OtherCarSprite> arrOtherCar;
	private SurfaceHolder holder;
	private GameThread mThread;
	private Random random; 
	private int iStreet; 
	private int iDuration; 
	private int iDistance; 
	Handler mHandler;
	public GameActivity act;
	
	public GameCanvas(Context context, Handler handler) {
		super(context);
		holder = this.getHolder();
		holder.addCallback(this);
		mHandler=handler;
		act = (GameActivity) context;
		initGame();		
	}	
	
	public void initGame(){
		// A new street differs from the previous one. A clash is bumped by one and wraps, so
		// iStreet spans 0..26, the 27 entries of arrStreet.
		int iTempStreet=iStreet;
		Random rmd = new Random();
		iStreet=rmd.nextInt(27);
		if(iStreet==iTempStreet){
			iStreet=(iStreet+1)%27;
		}
		arrCar = new CopyOnWriteArrayList<CarSprite>(); 
		arrBarrier = new ArrayList<BarrierSprite>();
		arrUndo= new ArrayList<UndoItem>();
		arrMap = new int[ChuCheKuApp.NUM_X*ChuCheKuApp.NUM_Y];
		arrStop = new ArrayList<Integer>();
		arrOtherCar = new CopyOnWriteArrayList<OtherCarSprite>(); 
		random = new Random(); 
		bPass=false;
		iTargetCar=-1;
		iStep=0;
		iDuration=0;
		// Frames until the next passing car: 20 to 110 in steps of 10.
		iDistance=random.nextInt(10)*10+20;
		switch(act.app.gCurScene){ 
			case 0:				
				// split drops trailing empty strings, so "0,3,5," gives three entries.
				arrBest=act.app.gBest01.split(",");				
				break;
			case 1:				
				arrBest=act.app.gBest02.split(",");				
				break;
		}
		try{
			// Best steps form one list per scene indexed by theme * TOTAL_LEVEL + level. An index
			// past the end, or an entry that is not a number, lands in the catch.
			iBestStep=Integer.valueOf(arrBest[act.app.gCurTheme*ChuCheKuApp.TOTAL_LEVEL+act.app.gCurLevel]);
		}catch(Exception e){
			// no record for this level yet: append an empty entry
			switch(act.app.gCurScene){
				case 0:						
					act.app.gBest01+="0,";
					arrBest=act.app.gBest01.split(",");
					break;
				case 1:
					act.app.gBest02+="0,";
					arrBest=act.app.gBest02.split(",");
					break;
			}
			// Saved at once so the longer list is kept, and this level's best is treated as 0.
			act.app.save();		
			iBestStep=0;
		}
		
		// The resource name comes from scene, theme and level; scene 0, theme 1, level 5 gives
		// "data_theme00_01_05". Its text is "types|positions", two comma lists with a position for
		// each type.
		String sID=String.format(Locale.US, "%s%02d%s%02d%s%02d", "data_theme",act.app.gCurScene,"_",act.app.gCurTheme,"_",act.app.gCurLevel);
		int iRes=act.getResources().getIdentifier(sID, "string",act.getPackageName());		
		String sMap=act.getString(iRes);
		String[] arrString=sMap.split("\\|");
		String[] arrType=arrString[0].split(",");
		String[] arrPosition=arrString[1].split(",");
		int iType,iX,iY,iPosition,iTempID=0,j=0;
		for(String str:arrType){
			iType=Integer.valueOf(str);
			// Positions are 1-based: position 17 becomes cell 16, so x = 2 and y = 2.
			iPosition=Integer.valueOf(arrPosition[j])-1;  
			iX=iPosition%ChuCheKuApp.NUM_X;  
			iY=iPosition/ChuCheKuApp.NUM_Y;
			arrStop.add(iPosition);
			// Types 0 to 4 are cars with consecutive ids that match their index in arrCar. Other
			// types are barriers that mark only their own cell.
			if(iType<5){  
				CarSprite car = new CarSprite( iX, iY, iType, iTempID, mHandler, act); 
				arrCar.add(car);			
				// Type 0 is the car to free, and its id goes into iTargetCar. Types 0 and 1 also
				// mark the cell to the left, type 2 two cells left, type 3 one below and type 4
				// two below.
				if(iType==0){
					iTargetCar=iTempID;  
					arrStop.add(iPosition-1);
				}
				if(iType==1){
					arrStop.add(iPosition-1);
				}else if(iType==2){
					arrStop.add(iPosition-1);
					arrStop.add(iPosition-2);
				}else if(iType==3){
					arrStop.add(iPosition+ChuCheKuApp.NUM_X);
				}else if(iType==4){
					arrStop.add(iPosition+ChuCheKuApp.NUM_X);
					arrStop.add(iPosition+2*ChuCheKuApp.NUM_X);
				}
				iTempID++;
			}else{
				BarrierSprite barrier = new BarrierSprite( iX, iY, act);
				arrBarrier.add(barrier);				
			}
			j++;
		}			
		mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_UI);
	}
	
	/**
	 * Reverses the last recorded move unless the level is passed. The car is set to slide toward
	 * the stored destination, and its cells in arrStop move from the old to the stored position
	 * along its axis. For a horizontal car of length 2 at x=1, y=3 moved back to x=4, cells 22 and
	 * 23 are removed and 25 and 26 added.
	 */
	public void undo(){
		if(!bPass){
			if(arrUndo!=null){
				if(arrUndo.size()>0){
					UndoItem undo=arrUndo.get(arrUndo.size()-1);
					// Looks the car up by id, which works because ids equal list positions.
					CarSprite undoCar=arrCar.get(undo.getId());
					undoCar._iAnimation=CAR_ANIM_TRANSLATE;
					undoCar._fDestination=undo.getDestination();
					if(undoCar._iDirection==ChuCheKuApp.CAR_DIRECTION_X){
						for(int i=0;i<undoCar._iLength;i++){
							// Integer.valueOf makes remove match by value; an int argument would
							// remove by list index instead.
							arrStop.remove(Integer.valueOf(undoCar._iY*ChuCheKuApp.NUM_X+undoCar._iX+i));  
						}
						undoCar._iX=undo.getPosition();
						for(int i=0;i<undoCar._iLength;i++){
							arrStop.add(Integer.valueOf(undoCar._iY*ChuCheKuApp.NUM_X+undoCar._iX+i));  
						}					
					}else{
						for(int i=0;i<undoCar._iLength;i++){
							arrStop.remove(Integer.valueOf((undoCar._iY+i)*ChuCheKuApp.NUM_X+undoCar._iX));  
						}
						undoCar._iY=undo.getPosition();
						for(int i=0;i<undoCar._iLength;i++){
							arrStop.add(Integer.valueOf((undoCar._iY+i)*ChuCheKuApp.NUM_X+undoCar._iX));  
						}						
					}					
					arrUndo.remove(undo);
					iStep-- ;
					// The step counter changed, so the activity is asked to refresh its display.
					mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_STEP);
				}
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new GameThread(holder, this, act.fDensity);
		mThread.start();
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mThread!=null){
			mThread.setFlag(false);
		}	
	}
	
	/**
	 * Called by GameThread each frame. Until the level is passed, iDuration counts frames, and a
	 * random passing car is added when the count reaches iDistance.
	 */
	protected void onDraw(Canvas canvas){ 
		if(!bPass){
			if(iDuration==iDistance){
				OtherCarSprite otherCar=new OtherCarSprite(act, random.nextInt(5), act.fDensity);
				arrOtherCar.add(otherCar);
				iDuration=0;
				iDistance=random.nextInt(10)*10+20;
			}			
            iDuration++;
		}		
		canvas.drawBitmap(act.arrBmp[0], 0, 0,null);		
		//绘制路面
		canvas.drawBitmap(act.arrStreet[iStreet], 400*act.fDensity, 0,null);				
		//绘制车
		for(CarSprite car:arrCar){			
			canvas.drawBitmap(car.getSprite(), car._matrix,null);
		}		
		//绘制栅栏  		
		for(BarrierSprite barrier:arrBarrier){        				
			canvas.drawBitmap(barrier.getSprite(), barrier._fX, barrier._fY, null);
		}
		//绘制车流
		for(OtherCarSprite otherCar:arrOtherCar){
			canvas.drawBitmap(otherCar.getSprite(), 382*act.fDensity, otherCar._fY, null);
			if(otherCar._fY<-72*act.fDensity){
				// Removing inside the loop works because a CopyOnWriteArrayList iterator walks a
				// snapshot; a car is dropped once it is more than 72 dp above the top.
				arrOtherCar.remove(otherCar);
			}
		}
		// Scene 0 also draws an overlay image last, at (333, 123) dp.
		if(act.app.gCurScene==0){
			canvas.drawBitmap(act.arrBmp[3], 333*act.fDensity, 123*act.fDensity, null);	
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		if(mThread==null){
			return true;
		}else{
			return mThread.doOnTouch(event);
		}
	}  
}
