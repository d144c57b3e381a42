/*
 * Animates the credits screen. A loop draws a frame about every 50 ms, lowering the canvas's fY by
 * one density unit while the scroll runs and wrapping it at either end. Touch events pause the
 * scroll and let a finger drag the text.
 */
package cn.solrelin.game.unblock;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class AboutThread extends Thread {
	
	/**
	 * Volatile so that setFlag called from the UI thread is seen by the loop, which then ends
	 * after its current frame.
	 */
	private volatile boolean bThreadFlag; 
	private boolean bAnimation;
	private float fDensity;
	private float fDownY;
	private SurfaceHolder mHolder; 
	private AboutCanvas aboutCanvas;

	
	public AboutThread(SurfaceHolder holder, AboutCanvas aboutCanvas, float fDensity) {
		this.mHolder = holder;
		this.aboutCanvas = aboutCanvas;
		bThreadFlag = true;
		bAnimation=true;
		this.fDensity=fDensity;
	} 
	@Override
	public void run() {
		Canvas c;
		long frameTime=50;
		while (bThreadFlag) {
			c = null;
			try {
				c = mHolder.lockCanvas(null);				
				long u_time = System.currentTimeMillis();
				
				if(bAnimation){
					// At density 2 the text rises 2 pixels per frame, and once fY is below -1290
					// it jumps back to 640.
					aboutCanvas.fY-=1*fDensity;
				}
				// wrap the scrolling text around at both ends
				if(aboutCanvas.fY<-645*fDensity){
					aboutCanvas.fY=320*fDensity;
				}else if(aboutCanvas.fY>340*fDensity){
					aboutCanvas.fY=-625*fDensity;
				}
				aboutCanvas.onDraw(c);
				
				u_time = System.currentTimeMillis() - u_time;
				// Only the update and draw time is measured, so a frame that took 12 ms sleeps for
				// the remaining 38 ms.
				if((frameTime - u_time) > 0){
					Thread.sleep(frameTime - u_time);
				}		
			} catch(Exception e){			
				e.printStackTrace();
			}finally{
				if (c != null) {
					// Unlocking in finally posts the canvas even when drawing or sleeping throws,
					// so the next lockCanvas can succeed.
					mHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
	
	public void setFlag(boolean flag){  
		bThreadFlag=flag;  
	} 

	public boolean doOnTouch(MotionEvent event) {
		synchronized (mHolder) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				// Keeps the gap between finger and text so each MOVE holds that gap; UP restarts
				// scrolling from wherever the text was dropped.
				fDownY=event.getY()-aboutCanvas.fY; 
				bAnimation=false;
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				aboutCanvas.fY=event.getY()-fDownY;
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				bAnimation=true;										
			}
			return true;
		}		
	}
}
