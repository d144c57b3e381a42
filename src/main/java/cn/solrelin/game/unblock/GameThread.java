/*
 * Runs the puzzle board's drawing loop and turns touches into car moves on a grid. run() redraws
 * the board about every 20 ms. doOnTouch() grabs a car on press, slides it along its one axis
 * between borders found at press time, and on release snaps it to a cell, updates the occupied
 * cells, step count and undo list, then checks whether the target car's row is clear. Both methods
 * synchronize on the SurfaceHolder, so drawing and touch changes never interleave. Cells are
 * numbered row*NUM_X+column throughout.
 */
package cn.solrelin.game.unblock;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.solrelin.game.unblock.activity.ChuCheKuActivity;
import cn.solrelin.game.unblock.activity.GameActivity;
import cn.solrelin.game.unblock.dataitem.UndoItem;
import cn.solrelin.game.unblock.sprite.CarSprite;

import java.util.Iterator;

public class GameThread extends Thread {
	SurfaceHolder mHolder;
	GameCanvas gameCanvas;
	/**
	 * Loop condition for run(); it is volatile so a setFlag(false) from another thread is seen,
	 * and the loop ends after the current frame.
	 */
	private volatile boolean bThreadFlag;
	private float fTouchX;
	private float fTouchY;
	/**
	 * Car grabbed by the last press; null between gestures, so moves and releases with no car
	 * under the finger do nothing.
	 */
	private CarSprite curCar;
	/**
	 * Distance from the car's left (or top) edge to the finger at press time, kept so the car
	 * follows the finger without its edge jumping to the touch point.
	 */
	private float fLength;
	/**
	 * Pixel limits the grabbed car may slide between, set on press from the nearest occupied cells
	 * in its row or column, or else the grid edges.
	 */
	private float fBorderLeft;
	private float fBorderRight;
	private float fBorderTop;
	private float fBorderBottom;
	private float fDensity;
	
	public GameThread(SurfaceHolder holder, GameCanvas gameCanvas,float fDensity) {
		this.mHolder = holder;
		this.gameCanvas = gameCanvas;
		this.bThreadFlag = true;
		this.fDensity=fDensity;
	}
	
	public void run() {
		Canvas c;
		while (bThreadFlag) {
			c = null;
			try {
				c = mHolder.lockCanvas(null);
				long st = System.currentTimeMillis();
				// Touches change the cars under the same lock, so a frame never sees half a move.
				synchronized (mHolder) {
					gameCanvas.onDraw(c);
				}
				long fi = System.currentTimeMillis();
				// Frame time is padded to at least 20 ms, which caps the loop near 50 frames a
				// second; a slower frame does not sleep at all.
				int t = (int)(fi-st);
				if (t < 20) {
					Thread.sleep(20-t);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Only a canvas that was actually locked is posted back, and the finally block
				// runs even if drawing threw.
				if (c!=null){
					mHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
	
	public void setFlag(boolean bThreadFlag) {
		this.bThreadFlag = bThreadFlag;
	}

	public boolean doOnTouch(MotionEvent event){
		synchronized(mHolder){	
			fTouchX = event.getX();
			fTouchY = event.getY();
			// A press only acts while the level is unsolved; the first car whose bounds contain
			// the touch becomes the grabbed car, and later overlapping cars are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN){	
				if (!gameCanvas.bPass){
					Iterator<CarSprite> it = gameCanvas.arrCar.iterator();
					while (it.hasNext()){
						CarSprite car=it.next();		
						if(fTouchX>car._fX && fTouchX<car._fX+car._fWidth
								&&fTouchY>car._fY && fTouchY<car._fY+car._fHeight){
							curCar=car;
							if (curCar._iDirection==ChuCheKuApp.CAR_DIRECTION_X){
								fLength=fTouchX-curCar._fX;
								fBorderLeft=ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity;
								fBorderRight=ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity*ChuCheKuApp.NUM_X;
								// Scan left from the cell before the car; the first occupied cell
								// i puts the left border at the start of cell i+1. Example: with
								// the car at column 3 and cell 1 occupied, the border is the start
								// of column 2.
								for (int i=curCar._iX-1;i>=0;i--){
									if (gameCanvas.arrStop.contains(curCar._iY*ChuCheKuApp.NUM_X+i)){
										fBorderLeft=ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity+(i+1)*ChuCheKuApp.WIDTH_GRID*fDensity;
										break;
									}
								}
								// Scan right from the first cell after the car; the start of the
								// first occupied cell becomes the right border. The car's own
								// cells are never scanned, so it cannot block itself.
								for (int i=curCar._iX+curCar._iLength;i<ChuCheKuApp.NUM_X;i++){
									if (gameCanvas.arrStop.contains(curCar._iY*ChuCheKuApp.NUM_X+i)){
										fBorderRight=ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity+i*ChuCheKuApp.WIDTH_GRID*fDensity;
										return true;
									}
								}
							}else{
								// Same two scans along the car's column, where each row step moves
								// the cell number by NUM_X.
								fLength=fTouchY-curCar._fY;
								fBorderTop=ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity;
								fBorderBottom=ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity*ChuCheKuApp.NUM_Y;
								for (int i=curCar._iY-1;i>=0;i--){
									if (gameCanvas.arrStop.contains(i*ChuCheKuApp.NUM_X+curCar._iX)){
										fBorderTop=ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity+(i+1)*ChuCheKuApp.WIDTH_GRID*fDensity;
										break;
									}
								}
								for (int i=curCar._iY+curCar._iLength;i<ChuCheKuApp.NUM_Y;i++){
									if (gameCanvas.arrStop.contains(i*ChuCheKuApp.NUM_X+curCar._iX)){
										fBorderBottom=ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity+i*ChuCheKuApp.WIDTH_GRID*fDensity;
										return true;
									}
								}
							}
							return true;
						}
					}
				}
			}else if (event.getAction() == MotionEvent.ACTION_MOVE){
				if (curCar!=null){
					if (curCar._iDirection==ChuCheKuApp.CAR_DIRECTION_X){
						// The car keeps its offset to the finger and is clamped so neither edge
						// passes a border; the matrix then moves its drawn image.
						curCar._fX=fTouchX-fLength;
						if (curCar._fX<=fBorderLeft){
							curCar._fX=fBorderLeft;
						}else if (curCar._fX+curCar._fWidth>=fBorderRight){
							curCar._fX=fBorderRight-curCar._fWidth;
						}
					}else{
						curCar._fY=fTouchY-fLength;
						if (curCar._fY<=fBorderTop){
							curCar._fY=fBorderTop;
						}else if (curCar._fY+curCar._fHeight>=fBorderBottom){
							curCar._fY=fBorderBottom-curCar._fHeight;
						}
					}
					curCar._matrix.setTranslate(curCar._fX, curCar._fY);
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP && curCar!=null){
					if (curCar._iDirection==ChuCheKuApp.CAR_DIRECTION_X){
						int tmpPos=curCar._iX;
						float tmpDes=ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity*tmpPos;
						// Adding half a cell before the integer division rounds to the nearest
						// column. Example: a margin of 10 and a grid of 40 at density 1.5 give 15
						// and 60 px; _fX of 120 yields (120-15+30)/60 = 2.25, so column 2, which
						// starts at 135.
						curCar._iX=(int)((curCar._fX-ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity/2)/(ChuCheKuApp.WIDTH_GRID*fDensity));
						// A changed cell counts as one step. The old cells leave the occupied set,
						// the car snaps to its new column's pixel position, its new cells are
						// added, the step display is refreshed, and an undo entry stores the car
						// id with its previous column and pixel position.
						if (tmpPos!=curCar._iX){	
							if (gameCanvas.act.app.gMusicOn){
								if (ChuCheKuActivity.media!=null&&ChuCheKuActivity.media[4]!=null){
									ChuCheKuActivity.media[4].start();
								}
							}
							for (int i=0;i<curCar._iLength;i++){
								gameCanvas.arrStop.remove(Integer.valueOf(curCar._iY*ChuCheKuApp.NUM_X+tmpPos+i));
							}
							curCar._fX=ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity*curCar._iX;
							for (int i=0;i<curCar._iLength;i++){
								gameCanvas.arrStop.add(Integer.valueOf(curCar._iY*ChuCheKuApp.NUM_X+curCar._iX+i));
							}
							gameCanvas.iStep++;
							gameCanvas.mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_STEP);
							UndoItem item=new UndoItem();
							item.setId(curCar._iID);
							item.setDestination(tmpDes);
							item.setPosition(tmpPos);
							gameCanvas.arrUndo.add(item);
						}else{
							// A car released within half a cell of its start goes back to its old
							// position, and nothing else changes.
							curCar._fX=tmpDes;
						}			
					}else{
						int tmpPos=curCar._iY;
						float tmpDes=ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity*tmpPos;
						// Same nearest-row rounding and bookkeeping as the horizontal case, on the
						// Y axis.
						curCar._iY=(int)((curCar._fY-ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity/2)/(ChuCheKuApp.WIDTH_GRID*fDensity));
						if (tmpPos!=curCar._iY){	
							if (gameCanvas.act.app.gMusicOn){
								if (ChuCheKuActivity.media!=null&&ChuCheKuActivity.media[4]!=null){
									ChuCheKuActivity.media[4].start();
								}
							}
							for (int i=0;i<curCar._iLength;i++){
								gameCanvas.arrStop.remove(Integer.valueOf((tmpPos+i)*ChuCheKuApp.NUM_X+curCar._iX));
							}
							curCar._fY=ChuCheKuApp.LAYOUT_MARGIN_TOP*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity*curCar._iY;
							for (int i=0;i<curCar._iLength;i++){
								gameCanvas.arrStop.add(Integer.valueOf((curCar._iY+i)*ChuCheKuApp.NUM_X+curCar._iX));
							}
							gameCanvas.iStep++;
							gameCanvas.mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_STEP);
							UndoItem item=new UndoItem();
							item.setId(curCar._iID);
							item.setDestination(tmpDes);
							item.setPosition(tmpPos);
							gameCanvas.arrUndo.add(item);
						}else{
							curCar._fY=tmpDes;
						}
					}
					
					curCar._matrix.setTranslate(curCar._fX, curCar._fY);
					// The level is solved when no occupied cell lies between the right end of the
					// target car, found at index iTargetCar, and the grid's right edge.
					CarSprite targetCar=gameCanvas.arrCar.get(gameCanvas.iTargetCar);
					boolean isPass=true;
					for (int i=targetCar._iX+targetCar._iLength;i<ChuCheKuApp.NUM_X;i++){
						if (gameCanvas.arrStop.contains(Integer.valueOf(targetCar._iY*ChuCheKuApp.NUM_X+i))){
							isPass=false;
							break;
						}
					}
					if (isPass){
						if (gameCanvas.act.app.gMusicOn){
							if (ChuCheKuActivity.media!=null&&ChuCheKuActivity.media[5]!=null){
								ChuCheKuActivity.media[5].seekTo(0);
								ChuCheKuActivity.media[5].start();
							}
						}
						// The target car is set to animate toward the grid's right edge.
						targetCar._iAnimation=GameCanvas.CAR_ANIM_ROTATE;
						targetCar._fDestination=ChuCheKuApp.LAYOUT_MARGIN_LEFT*fDensity+ChuCheKuApp.WIDTH_GRID*fDensity*ChuCheKuApp.NUM_X;
						// A best of 0 means there is no record yet, so the step count is stored
						// outright; otherwise only a smaller count replaces it. The slot is
						// gCurTheme*TOTAL_LEVEL+gCurLevel, and the whole array is written back as
						// a comma-separated string for scene 0 or 1.
						if (gameCanvas.iBestStep==0){
							gameCanvas.arrBest[gameCanvas.act.app.gCurTheme*ChuCheKuApp.TOTAL_LEVEL+gameCanvas.act.app.gCurLevel]=gameCanvas.iStep+"";
							StringBuffer sb=new StringBuffer();
							for (String s : gameCanvas.arrBest) {
								sb.append(s).append(",");
							}
							sb.append(0).append(",");
							switch (gameCanvas.act.app.gCurScene){
							case 0:gameCanvas.act.app.gBest01=sb.toString();break;
							case 1:gameCanvas.act.app.gBest02=sb.toString();break;
							}
						}else{
							if (gameCanvas.iStep<gameCanvas.iBestStep){
								gameCanvas.arrBest[gameCanvas.act.app.gCurTheme*ChuCheKuApp.TOTAL_LEVEL+gameCanvas.act.app.gCurLevel]=gameCanvas.iStep+"";
								StringBuffer sb=new StringBuffer();
								for (String s : gameCanvas.arrBest) {
									sb.append(s).append(",");
								}
								switch (gameCanvas.act.app.gCurScene){
								case 0:gameCanvas.act.app.gBest01=sb.toString();break;
								case 1:gameCanvas.act.app.gBest02=sb.toString();break;
								}
							}
						}
						Log.v("car", "app.gScene"+gameCanvas.act.app.gScene+"app.gTheme"+gameCanvas.act.app.gTheme+"level"+gameCanvas.act.app.gLevel);
						Log.v("car", "app.gScene"+gameCanvas.act.app.gCurScene+"app.gTheme"+gameCanvas.act.app.gCurTheme+"level"+gameCanvas.act.app.gCurLevel);
						// Progress only advances when the solved level is the furthest one
						// reached. The level counts up to 20, then resets to 0 and the theme
						// counts up to 9; after that the theme resets and the scene advances.
						// gAnimation ends set for the largest unit that rolled over.
						if (gameCanvas.act.app.gScene==gameCanvas.act.app.gCurScene&&gameCanvas.act.app.gTheme==gameCanvas.act.app.gCurTheme&&gameCanvas.act.app.gLevel==gameCanvas.act.app.gCurLevel){
							if (gameCanvas.act.app.gLevel<20){
								gameCanvas.act.app.gLevel+=1;
							}else if (gameCanvas.act.app.gLevel==20){
								gameCanvas.act.app.gLevel=0;
								gameCanvas.act.app.gAnimation=ChuCheKuApp.ANIM_LEVEL;
								if (gameCanvas.act.app.gTheme<9){
									gameCanvas.act.app.gTheme+=1;
								}else if (gameCanvas.act.app.gTheme==9){
									gameCanvas.act.app.gAnimation=ChuCheKuApp.ANIM_THEME;
									if (gameCanvas.act.app.gScene<1){
										gameCanvas.act.app.gTheme=0;
										gameCanvas.act.app.gScene+=1;
									}else if (gameCanvas.act.app.gScene==1){
										gameCanvas.act.app.gTheme=0;
										gameCanvas.act.app.gScene+=1;
										gameCanvas.act.app.gAnimation=ChuCheKuApp.ANIM_SCENE;
									}
								}
							}
						}else if (gameCanvas.act.app.gScene==2){
							gameCanvas.act.app.gAnimation=ChuCheKuApp.ANIM_SCENE;
						}
						// Progress and records are saved on every solve, whether or not they
						// changed.
						gameCanvas.act.app.save();
					}
					// bPass blocks further presses once the level is solved, and the grabbed car
					// is released for the next gesture.
					gameCanvas.bPass=isPass;
					curCar=null;
			}
		}
		// Every path reports the event as consumed.
		return true;
	}
}
