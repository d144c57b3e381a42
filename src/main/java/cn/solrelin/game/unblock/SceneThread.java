/*
 * Draws the house-selection scene about every 30 ms and maps taps to houses. A tap on a house's
 * box sends the little car there, or finishes its trip if that house is already chosen. It then
 * highlights only that house, stores it as the current theme and asks the activity to animate.
 * Drawing and taps synchronize on the SurfaceHolder.
 */
package cn.solrelin.game.unblock;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.solrelin.game.unblock.activity.ChuCheKuActivity;
import cn.solrelin.game.unblock.activity.SceneActivity;
import cn.solrelin.game.unblock.sprite.HouseRootSprite;

public class SceneThread extends Thread {
	private SurfaceHolder mHolder;
	private SceneCanvas sceneCanvas;
	private float fTouchX;
	private float fTouchY;
	private volatile boolean bThreadFlag;
	/**
	 * Tap box size in dp, scaled by fDensity; the box spans from SPACE left of and above the
	 * house's point to WIDTH right of it and HEIGHT below it.
	 */
	private final float WIDTH=43;
	private final float HEIGHT=26;
	private final float SPACE=5;
	/**
	 * Index of the selected house, starting from the activity's current theme.
	 */
	public int iCurRoot;
	private float fDensity;
	
	public SceneThread(SurfaceHolder holder, SceneCanvas sceneCanvas,float fDensity) {
		this.mHolder = holder;
		this.sceneCanvas = sceneCanvas;
		this.bThreadFlag = true;
		iCurRoot=sceneCanvas.act.iCurTheme;
		this.fDensity=fDensity;
	}
	
	public void run() {
		Canvas c;
		while (bThreadFlag) {
			c = null;
			try {
				c = mHolder.lockCanvas(null);
				long st = System.currentTimeMillis();
				// Taps change the roots and the car's trip under the same lock, so a frame sees all or none.
				synchronized (mHolder) {
					sceneCanvas.onDraw(c);
				}
				long fi = System.currentTimeMillis();
				int t = (int)(fi-st);
				// Frames are padded to at least 30 ms.
				if (t < 30) {
					Thread.sleep(30-t);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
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
		synchronized (mHolder) {
			fTouchX = event.getX();
			fTouchY = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				// Only houses 0 through iMaxRoot can be tapped, and the first box containing the
				// touch wins.
				for (int i=0;i<sceneCanvas.act.iMaxRoot+1;i++){
					if(fTouchX>sceneCanvas.arrHouseRootX[i]-SPACE*fDensity && fTouchX<sceneCanvas.arrHouseRootX[i]+WIDTH*fDensity
							&& fTouchY>sceneCanvas.arrHouseRootY[i]-SPACE*fDensity && fTouchY<sceneCanvas.arrHouseRootY[i]+HEIGHT*fDensity){
						if (sceneCanvas.act.app.gMusicOn){
							if (ChuCheKuActivity.media!=null&&ChuCheKuActivity.media[3]!=null){
								ChuCheKuActivity.media[3].start();
							}
						}
						if (i==iCurRoot){
							sceneCanvas.littleCar.arriveDestination();
						}else{
							// The value passed grows by 3 per house, e.g. 6 for house 1.
							sceneCanvas.littleCar.setDesDoc(3*(i+1));
						}
						int n=0;
						// Only the tapped house gets type 1 and all others get 0, matched by
						// position in arrHouseRoot.
						for (HouseRootSprite root:sceneCanvas.arrHouseRoot){
							if (n==i){
								root._iType=1;
							}else{
								root._iType=0;
							}
							n++;
						}
						iCurRoot=i;
						sceneCanvas.act.iCurTheme=i;
						sceneCanvas.mHandler.sendEmptyMessage(SceneActivity.MSG_HOUSE_ANIM);
						return true;
					}
				}
			}
			// Taps that miss every house are still reported as consumed.
			return true;
		}
	}
	
}
