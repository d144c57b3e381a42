/*
 * Shows a scrolling credits screen on a SurfaceView: two centered text blocks scroll over a fixed
 * background, offset by fX and fY. The text layouts are built once in the constructor. An
 * AboutThread is started when the surface exists and stopped when it goes away. That thread
 * changes the public fY and calls onDraw each frame, and touches are passed to it so a drag can
 * move the text.
 */
package cn.solrelin.game.unblock;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.game.unblock.activity.AboutActivity;
import cn.solrelin.game.unblock.sprite.LittleCarSprite;

public class AboutCanvas extends SurfaceView implements SurfaceHolder.Callback {		
	private SurfaceHolder holder;
	private AboutThread mThread;
	public LittleCarSprite littleCar;
	private float fDensity;
	public float fY;
	private float fX;
	private StaticLayout layout1;
	private StaticLayout layout2;
	private TextPaint textPaint1;
	private TextPaint textPaint2;
	private Context context;
	
	public AboutCanvas(Context context, float fDensity) {
		super(context);
		this.context=context;
		this.fDensity=fDensity;
		holder = this.getHolder();
		holder.addCallback(this);
		initGame();			
	}

	public void initGame(){
		textPaint1=new TextPaint(); 
		textPaint2=new TextPaint();
		// At density 1 the left offset is 90; at any other density it is a fixed 175 that is not
		// multiplied by the density.
		if(fDensity==1){
			fX=90;
		}else{
			fX=175;
		}
		// The text starts 320 dp down, the same point the thread's wrap-around returns it to.
		fY=320*fDensity;
		textPaint1.setColor(0xFF9FD9F6);
		textPaint1.setTextSize(20*fDensity);
		textPaint2.setColor(0xFFFFFFFF);
		textPaint2.setTextSize(20*fDensity);
		// Each block wraps at 300 dp, is centered in that width and uses 1.5x line spacing.
		layout1=new StaticLayout(context.getString(R.string.about1), textPaint1, (int)(300*fDensity), Layout.Alignment.ALIGN_CENTER, 1.5f, 0f, false);
		layout2=new StaticLayout(context.getString(R.string.about2), textPaint2, (int)(300*fDensity), Layout.Alignment.ALIGN_CENTER, 1.5f, 0f, false);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new AboutThread(holder, this, fDensity);
		mThread.start();
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mThread!=null){
			mThread.setFlag(false);
		}	
	}
	
	/**
	 * Called by AboutThread, not by the view system. The background is drawn at (-fX, -fY), which
	 * cancels the translation so it stays put, while both layouts draw from the same translated
	 * origin and scroll. The context must be an AboutActivity for the cast.
	 */
	protected void onDraw(Canvas canvas){
		canvas.translate(fX, fY);
		canvas.drawBitmap(((AboutActivity)context).bmpBgEnd, -fX, -fY, null);
		layout1.draw(canvas);
		layout2.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even before the surface has created the thread.
		if(mThread==null){
			return true;
		}else{
			return mThread.doOnTouch(event);
		}
	}
}
