/*
 * Builds a swipeable ViewFlipper of car images, one per unlocked scene, and tags each image with
 * its index. The tag of the flipper's current view drives the "use" button image, the page dots
 * and which car gets stored in app.gCurCar. Horizontal swipes on the activity move the flipper one
 * car at a time without wrapping. The switch button cycles app.gLightFlag and posts a message so
 * that refreshLight redraws the two light images. The Go button opens SceneActivity on first play
 * and LevelActivity otherwise, and the looping track in media[1] is paused and resumed with the
 * activity.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.R;

import java.util.Locale;

/**
 * Car garage screen: shows one car per unlocked scene (gScene + 1 cars, at most TOTAL_SCENE),
 * lets the player swipe between them, pick one to use, and cycle the garage lights.
 */
public class GarageActivity extends Activity{
	private ViewFlipper flipper;
	private ImageView imgTopLight;
	private ImageView imgBottomLight;
	private ImageView imgUse;
	private LinearLayout layoutDot;
	/**
	 * Message code posted by mTouch and handled by mHandler to redraw the lights.
	 */
	private final int MSG_REFRESH_LIGHT = 1000;
	/**
	 * Light states form the cycle 0 → 1 → 2 → 3 → 0 driven by mTouch; refreshLight maps each state
	 * to the visibility of the top and bottom images.
	 */
	private static final int LIGHT_OFF = 0;
	private static final int LIGHT_TOP = 1;
	private static final int LIGHT_BOTTOM = 2;
	private static final int LIGHT_ALL = 3;
	private ChuCheKuApp app;
	/**
	 * X position of the last ACTION_DOWN; onTouchEvent compares it with the ACTION_UP position to
	 * detect a swipe.
	 */
	private float fTouchX;
	/**
	 * Display density, used to turn dp amounts (the 40 dp swipe threshold, the 2 dp dot margins)
	 * into pixels.
	 */
	private float fDensity;
	/**
	 * True when the starter passed the boolean extra "garage"; Go then moves on to the next scene
	 * with theme 0 instead of returning to the current one.
	 */
	private boolean bFromDialog;
	// 定义左右移动的动画效果
	private TranslateAnimation animInLeft;
	private TranslateAnimation animInRight;
	private TranslateAnimation animOutLeft;
	private TranslateAnimation animOutRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fDensity = dm.density;
		
		setContentView(R.layout.garage);
		app = (ChuCheKuApp)getApplicationContext();
		bFromDialog = getIntent().getBooleanExtra("garage", false);
		
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		// 实例化动画效果对象
		animInLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		// Each animation moves only along X, by one whole parent width: the In animations start
		// one width left (-1) or right (+1) and end at 0, and the Out animations go from 0 to -1
		// or +1. "Next" pairs InRight with OutLeft, and "previous" pairs InLeft with OutRight.
		animInRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		animOutLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,-1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		animOutRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		// 设置动画效果切换的时间 ms为单位
		animInLeft.setDuration(500);
		animInRight.setDuration(500);
		animOutLeft.setDuration(500);
		animOutRight.setDuration(500);
		
		findViewById(R.id.btnSwitch).setOnTouchListener(mTouch);
		
		Button btnGo = (Button)findViewById(R.id.btnGo);
		btnGo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up_donw));
		btnGo.setOnClickListener(mClick);
		
		imgTopLight = (ImageView)findViewById(R.id.imgLightTop);
		imgBottomLight = (ImageView)findViewById(R.id.imgLightBottom);
		
		imgUse = (ImageView)findViewById(R.id.imgUse);
		imgUse.setOnClickListener(mClick);
		layoutDot = (LinearLayout)findViewById(R.id.layoutDot);
		
		refreshLight();
		// addFlipper must run before refreshState and refreshDot, because both cast the tag of
		// flipper.getCurrentView() and need the children to exist.
		addFlipper();	
		refreshState();
		// With gScene 0 the loops build at most one car, so no dot row is drawn.
		if (app.gScene > 0){
			refreshDot();
		}
	}

	/**
	 * Light redraws are queued through this Handler, which is created on the main thread, so
	 * refreshLight runs there after the touch event finishes.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_LIGHT){
				refreshLight();
			}
		}
	};
	
	private OnClickListener mClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnGo){
				if (app.gMusicOn){
					// media[3] serves as the click sound; both the array and the slot are checked
					// because either may be null.
					if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[3] != null)
					{
						ChuCheKuActivity.media[3].start();
					}
				}
				Intent intent;
				// On first play the player goes to scene selection; otherwise to the level grid.
				if (app.gFirstPlay){
					intent = new Intent(GarageActivity.this,SceneActivity.class);
				}else{
					intent = new Intent(GarageActivity.this,LevelActivity.class);
					if (bFromDialog){
						// Example: with gCurScene 2 the level grid opens for scene 3, theme 0.
						intent.putExtra("scene", app.gCurScene + 1);
						intent.putExtra("theme", 0);
					}else{
						intent.putExtra("scene", app.gCurScene);
						intent.putExtra("theme", app.gCurTheme);
					}
				}
				startActivity(intent);			
				// Finishing removes the garage from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}else if (v.getId() == R.id.imgUse){
				// The tag holds the car index, which equals its position in the flipper.
				int iCurCar = (Integer)flipper.getCurrentView().getTag();
				// Tapping "use" on the car already in use does nothing; any other car is stored,
				// saved and shown as in use.
				if (iCurCar != app.gCurCar)
				{
					if (app.gMusicOn){
						if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[3] != null)
						{
							ChuCheKuActivity.media[3].start();
						}
					}
					app.gCurCar = iCurCar;
					app.save();
					imgUse.setBackgroundResource(R.drawable.using);
				}
			}
		}		
	};
	
	private OnTouchListener mTouch = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP changes the light. Returning false leaves every event to the button
			// itself, so it still gets ACTION_DOWN and its pressed state.
			if (event.getAction() == MotionEvent.ACTION_UP){
				if (app.gMusicOn){
					if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[6] != null)
					{				
						ChuCheKuActivity.media[6].start();
					}
				}
				// Advances the state and wraps 3 back to 0, saving each change.
				if (app.gLightFlag < LIGHT_ALL){
					app.gLightFlag++;
					app.save();
				}else{
					app.gLightFlag = LIGHT_OFF;
					app.save();
				}
				mHandler.sendEmptyMessage(MSG_REFRESH_LIGHT);
			}
			return false;
		}		
	};
	
	/**
	 * Rebuilds the dot row from scratch, with one dot per car and the selected image on the dot
	 * whose index equals the current car's tag. Margins are 2 dp, so a density of 2 gives 4 px.
	 */
	private void refreshDot(){
		int iCurCar = (Integer)flipper.getCurrentView().getTag();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int)(2 * fDensity), 0, (int)(2 * fDensity), (int)(2 * fDensity));
		layoutDot.removeAllViews();
		// Uses the same bound as addFlipper, so the number of dots equals the number of flipper
		// children.
		for (int i=0;i<app.gScene+1 && i<ChuCheKuApp.TOTAL_SCENE;i++){
			ImageView imgDot = new ImageView(this);
			if (i == iCurCar){
				imgDot.setBackgroundResource(R.drawable.dot_selected);
			}else{
				imgDot.setBackgroundResource(R.drawable.dot);
			}
			layoutDot.addView(imgDot, params);
		}
	}
	
	private void refreshLight(){
		// A flag outside 0–3 matches no case and leaves both images as they were.
		switch(app.gLightFlag){
		case LIGHT_OFF:
			imgTopLight.setVisibility(View.GONE);
			imgBottomLight.setVisibility(View.GONE);
			break;
		case LIGHT_TOP:
			imgTopLight.setVisibility(View.VISIBLE);
			imgBottomLight.setVisibility(View.GONE);
			break;
		case LIGHT_BOTTOM:
			imgTopLight.setVisibility(View.GONE);
			imgBottomLight.setVisibility(View.VISIBLE);
			break;
		case LIGHT_ALL:
			imgTopLight.setVisibility(View.VISIBLE);
			imgBottomLight.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void addFlipper(){
		ImageView img;
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		for (int i=0;i<app.gScene+1 && i<ChuCheKuApp.TOTAL_SCENE;i++) {
			// Builds names such as "caringarage03" for i = 3. getIdentifier returns 0 when no
			// drawable has that name.
			String sID = String.format(Locale.US, "%s%02d","caringarage", i);
			int iRes = getResources().getIdentifier(sID, "drawable", getPackageName());
			img = new ImageView(this);
			img.setBackgroundResource(iRes);
			// The tag equals the child index; onTouchEvent relies on this to stop at the first and
			// last car, since ViewFlipper itself wraps around.
			img.setTag(i);
			flipper.addView(img, imgParams);
		}
	}
	
	

	private void refreshState(){
		// Shows the "using" image only when the visible car is the one stored in app.gCurCar.
		int iCurCar = (Integer)flipper.getCurrentView().getTag();
		if (iCurCar == app.gCurCar)
		{
			imgUse.setBackgroundResource(R.drawable.using);
		}else{
			imgUse.setBackgroundResource(R.drawable.btn_use_bg);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fTouchX = event.getX();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A swipe must exceed 40 dp: at density 1.5 that is 60 px. Example: down at x 300 and
			// up at x 200 gives a difference of 100 > 60, so a leftward swipe shows the next car.
			if ((fTouchX - event.getX()) > 40 * fDensity){
				// The next car is shown only when the current one is not the last child, which
				// prevents wrap-around.
				if ((Integer)flipper.getCurrentView().getTag() < flipper.getChildCount() - 1){
					flipper.setInAnimation(animInRight);
					flipper.setOutAnimation(animOutLeft);
					flipper.showNext();
					refreshState();
					if (app.gScene > 0){
						refreshDot();
					}
					if (app.gMusicOn){
						if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[7] != null)
						{
							ChuCheKuActivity.media[7].start();
						}
					}
				}
			}else if ((fTouchX - event.getX()) < -40 * fDensity){
				// A rightward swipe shows the previous car, but only when the current one is not
				// the first.
				if ((Integer)flipper.getCurrentView().getTag() > 0){
					flipper.setInAnimation(animInLeft);
					flipper.setOutAnimation(animOutRight);
					flipper.showPrevious();
					refreshState();
					if (app.gScene > 0){
						refreshDot();
					}
					if (app.gMusicOn){
						if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[7] != null)
						{
							ChuCheKuActivity.media[7].start();
						}
					}
				}			
			}
		}
		// The swipe handling never consumes the event; the result always comes from the
		// superclass.
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the shared background track when the screen leaves the foreground.
		if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[1]!=null) {
			if (ChuCheKuActivity.media[1].isPlaying()) {
				ChuCheKuActivity.media[1].pause();	
			}
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		// Restarts the background track, looping, only when music is enabled and the track is not
		// already playing.
		if (app.gMusicOn){
			if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[1]!=null) {
				if (!ChuCheKuActivity.media[1].isPlaying()) {
					ChuCheKuActivity.media[1].start();
					ChuCheKuActivity.media[1].setLooping(true);
				}
			}
		}
	}
}
