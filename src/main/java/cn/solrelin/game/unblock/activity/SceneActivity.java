/*
 * Shows one scene of the game map: it decodes the scene's bitmaps, puts a SceneCanvas under a
 * per-scene inflated layout, and shows one house image and one go button per theme up to the
 * unlocked maximum. Nearly all work runs through mHandler. MSG_INIT_UI builds the animations and
 * the UI after onCreate. Clicks post delayed navigation messages, and SceneCanvas receives the
 * same handler. The animation listener chains the house pulse and, when the house-out animation
 * ends, moves the car and posts MSG_REFRESH_UI. iCurTheme, iMaxTheme and iMaxRoot are read and
 * changed by the handler, the listener and initUI.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.R;
import cn.solrelin.game.unblock.SceneCanvas;
import cn.solrelin.game.unblock.sprite.HouseRootSprite;

import java.util.Locale;

public class SceneActivity extends Activity {

	/**
	 * Application object holding global progress, read here as gScene, gTheme, gCurScene,
	 * gCurTheme, gCurCar, gAnimation and gMusicOn.
	 */
	public ChuCheKuApp app;
	public float fDensity;
	private Button curBtn;
	private Button btnNext;
	private Button btnLast;
	/**
	 * Taken from the intent's "flag" extra; "scenelist" makes BACK return to the scene list, and
	 * the value is passed on to neighbouring scenes.
	 */
	private String sFlag;
	public int iCurScene;// 从0开始
	public int iCurTheme;// 从0开始
	public int iMaxRoot;// 最大入口，从0开始
	public int iMaxTheme;// 最大主题，从0开始
	private TranslateAnimation translate;
	private Animation scale, scale1, scale2, houseOut;	
	/**
	 * Filled in initUI for the current scene; an index into either array is a theme index and also
	 * becomes the go button's tag.
	 */
	private int[] btnIDs;
	private int[] imgIDs;
	public static final int MSG_HOUSE_ANIM = 1000;// 显示房子的入口
	public static final int MSG_HOUSE_OUT = 1001;// 房子被开的入口
	public static final int MSG_NEXT_SCENE = 1002;// 下一个场景的入口
	public static final int MSG_LAST_SCENE = 1003;// 上一个场景的入口
	private static final int MSG_REFRESH_UI = 1004;
	private static final int MSG_INIT_UI = 1005;
	private static final int MSG_GOTO_SCENELIST = 1006;
	private static final int MSG_GOTO_LEVEL = 1007;
	private static final int MSG_GOTO_SCENE = 1008;
	/**
	 * Delay in milliseconds used by every deferred navigation message (scene list, level, other
	 * scene).
	 */
	private static final int MSG_INTENT_DELAYED = 50;
	/**
	 * Reset to true in initUI; the first press of a next or last button only sets the car's
	 * destination, and a later press calls arriveDestination.
	 */
	private boolean bFirstClick;
	/**
	 * Picked from app.gAnimation in initUI; false means the newest house stays hidden and all go
	 * buttons are hidden.
	 */
	private boolean bShowGo;
	// 场景背景
	public Bitmap bmpSceneBg;
	public Bitmap bmpCarInScene;
	/**
	 * The decode loops run over array length, so these sizes (11 roads, 2 house roots) fix how
	 * many bitmaps are loaded.
	 */
	public Bitmap[] bmpRoad;
	public Bitmap[] bmpHouseRoot;
	
	private SceneCanvas sceneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        // Must come before any setContentView, which here happens later in initUI through the
        // handler.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //取消标题 
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //设置当前窗体为全屏显示
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fDensity = dm.density;
		app = (ChuCheKuApp) getApplicationContext();
		Intent intent = getIntent();
		iCurScene = intent.getIntExtra("scene", 0);
		sFlag = intent.getStringExtra("flag");
		// The saved theme is restored only when reopening the scene the app last recorded; any
		// other scene starts at theme 0.
		if (iCurScene == app.gCurScene) {
			iCurTheme = app.gCurTheme;
		} else {
			iCurTheme = 0;
		}
		// Posting defers the UI build until onCreate has returned and the main looper handles the
		// message.
		mHandler.sendEmptyMessage(MSG_INIT_UI);

	}

	/**
	 * scale, scale1 and scale2 play in turn on the current theme's house. When houseOut ends, the
	 * car's destination becomes (iMaxTheme + 1) * 3 (for example 15 for iMaxTheme 4), the current
	 * theme jumps to the maximum, and a refresh follows.
	 */
	private Animation.AnimationListener mAnimListener =  new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(scale)) {
				findViewById(imgIDs[iCurTheme]).startAnimation(scale1);
			} else if (animation.equals(scale1)) {
				findViewById(imgIDs[iCurTheme]).startAnimation(scale2);
			}
			if (animation.equals(houseOut)) {
				sceneView.littleCar.setDesDoc((iMaxTheme + 1) * 3);
				iCurTheme = iMaxTheme;
				mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Pulses the current theme's house and re-shows its go button.
			if (msg.what == MSG_HOUSE_ANIM) {
				findViewById(imgIDs[iCurTheme]).startAnimation(scale);
				refreshBtn();
			} else if (msg.what == MSG_INIT_UI) {
				// The button bobs from -10% to +10% of its own height over one second, reversing
				// forever.
				translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.1f,Animation.RELATIVE_TO_SELF, 0.1f);
				translate.setDuration(1000);
				translate.setInterpolator(new LinearInterpolator());
				translate.setRepeatCount(Animation.INFINITE);
				translate.setRepeatMode(Animation.REVERSE);
				// 房子的缩放动画效果
				scale = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.scale);
				scale1 = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.scale1);
				scale.setAnimationListener(mAnimListener);
				scale1.setAnimationListener(mAnimListener);
				scale2 = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.scale2);
				// 房子被开的动画效果
				houseOut = AnimationUtils.loadAnimation(SceneActivity.this, R.anim.house_out);
				houseOut.setAnimationListener(mAnimListener);
				// 解码图片
				bmpRoad = new Bitmap[11];
				bmpHouseRoot = new Bitmap[2];
				// For example scene 1 loads the drawable "bg_scene01".
				bmpSceneBg = decodeBmp("bg_scene", iCurScene);
				bmpCarInScene = decodeBmp("carinscene", app.gCurCar);
				decodeBmp(bmpRoad, "road_", iCurScene);
				decodeArrBmp(bmpHouseRoot, "houseroot");
				
				initUI();
			}else if(msg.what == MSG_NEXT_SCENE){
				// arg1 1 means the next scene and 0 the previous one; MSG_GOTO_SCENE reads it.
				clearAnim();
				Message msgTemp = new Message();
				msgTemp.what = MSG_GOTO_SCENE;
				msgTemp.arg1 = 1;
				mHandler.sendMessageDelayed(msgTemp, MSG_INTENT_DELAYED);
			}else if(msg.what == MSG_LAST_SCENE){
				clearAnim();
				Message msgTemp = new Message();
				msgTemp.what = MSG_GOTO_SCENE;
				msgTemp.arg1 = 0;
				mHandler.sendMessageDelayed(msgTemp, MSG_INTENT_DELAYED);
			}else if (msg.what == MSG_HOUSE_OUT) {
				Log.v("car", "scene---housout");
				// 全开
				ImageView img = (ImageView) findViewById(imgIDs[iMaxTheme]);
				img.setVisibility(View.VISIBLE);
				img.setAnimation(houseOut);
			} else if (msg.what == MSG_REFRESH_UI) {
				refreshBtn();
				float x = sceneView.arrHouseRootX[iMaxTheme];
				float y = sceneView.arrHouseRootY[iMaxTheme];
				HouseRootSprite root = new HouseRootSprite(x, y, 1,
						SceneActivity.this);
				sceneView.arrHouseRoot.add(root);
				// This must run before the next line replaces iCurRoot, since it resets the old
				// root.
				sceneView.arrHouseRoot.get(sceneView.mThread.iCurRoot)._iType = 0;
				sceneView.mThread.iCurRoot = iCurTheme;
				iMaxRoot++;
			} else if (msg.what == MSG_GOTO_SCENELIST) {
				Intent st = new Intent(SceneActivity.this,
						SceneListActivity.class);
				SceneActivity.this.startActivity(st);
				SceneActivity.this.finish();
			} else if (msg.what == MSG_GOTO_LEVEL) {
				Intent level = new Intent(SceneActivity.this,
						LevelActivity.class);
				level.putExtra("scene", iCurScene);
				level.putExtra("theme", iCurTheme);
				level.putExtra("flag", "scene");
				SceneActivity.this.startActivity(level);
				SceneActivity.this.finish();
			} else if(msg.what == MSG_GOTO_SCENE){
				Intent scene = new Intent(SceneActivity.this,SceneActivity.class);
				// With iCurScene 1, arg1 0 opens scene 0 and any other arg1 opens scene 2; the
				// flag is forwarded so BACK still behaves the same.
				if(msg.arg1 == 0){
					scene.putExtra("scene", iCurScene-1);
				}else{
					scene.putExtra("scene", iCurScene+1);
				}
				if(sFlag != null){
					scene.putExtra("flag", sFlag);
				}
				SceneActivity.this.startActivity(scene);
				SceneActivity.this.finish();
			}
		}
	};

	/**
	 * Each name is the prefix, a two-digit index, "_" and a two-digit scene; for example i 3 in
	 * scene 1 gives "road_03_01". Every slot of the array is filled.
	 */
	private void decodeBmp(Bitmap[] arrBmp, String sPrefix, int iScene) {
		int iCount = arrBmp.length;

		Resources res = SceneActivity.this.getResources();
		for (int i = 0; i < iCount; i++) {
			String sID = String.format(Locale.US, "%s%02d%s%02d", sPrefix, i, "_", iScene);
			int iRes = res.getIdentifier(sID, "drawable", getPackageName());
			arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
		}
	}
	
	private void initUI() {
		bFirstClick = true;
		// Scenes before app.gScene have all ten themes (index 9); the frontier scene only goes up
		// to app.gTheme.
		if (iCurScene < app.gScene) {
			iMaxTheme = 9;
		} else {
			iMaxTheme = app.gTheme;
		}
		// With ANIM_LEVEL the newest root is held back by one and the go buttons stay hidden,
		// waiting for the house-out sequence; with ANIM_NO everything is shown at once.
		if (app.gAnimation == ChuCheKuApp.ANIM_LEVEL) {
			iMaxRoot = iMaxTheme - 1;
			bShowGo = false;
		} else if (app.gAnimation == ChuCheKuApp.ANIM_NO) {
			iMaxRoot = iMaxTheme;
			bShowGo = true;
		}
		
		// The canvas receives mHandler and becomes the base content; the layout below is added on
		// top of it.
		sceneView = new SceneCanvas(SceneActivity.this,mHandler);
		this.setContentView(sceneView);		
		
		// Layout name is "scene" plus a two-digit scene, for example "scene00" for scene 0. It is
		// inflated and overlaid at full size.
		String sID = String.format(Locale.US, "%s%02d", "scene", iCurScene);
		int iRes = this.getResources().getIdentifier(sID, "layout", this.getPackageName());
		LayoutInflater inflater = LayoutInflater.from(SceneActivity.this);
		View v = inflater.inflate(iRes, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		this.addContentView(v, params);
		
		// Horizontal shake of 10% of the view's width each way, 300 ms per sweep, reversing
		// forever; it is used on the next and last arrows.
		TranslateAnimation translateX = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		translateX.setDuration(300);
		translateX.setInterpolator(new LinearInterpolator());
		translateX.setRepeatCount(Animation.INFINITE);
		translateX.setRepeatMode(Animation.REVERSE);
		
		// ID tables exist only for scenes 0 and 1; their resource suffixes are the scene number
		// plus one.
		if(iCurScene == 0){
			imgIDs = new int[]{R.id.imgHouse_01_01,R.id.imgHouse_01_02,R.id.imgHouse_01_03,
					R.id.imgHouse_01_04,R.id.imgHouse_01_05,R.id.imgHouse_01_06,
					R.id.imgHouse_01_07,R.id.imgHouse_01_08,R.id.imgHouse_01_09,
					R.id.imgHouse_01_10};
			
			btnIDs = new int[] { R.id.btnGo_01_01,R.id.btnGo_01_02,
					R.id.btnGo_01_03,R.id.btnGo_01_04,
					R.id.btnGo_01_05,R.id.btnGo_01_06,
					R.id.btnGo_01_07, R.id.btnGo_01_08,
					R.id.btnGo_01_09, R.id.btnGo_01_10 };
			
			btnNext = (Button)findViewById(R.id.btnNext_01);
			if(iCurScene < app.gScene){
				// Tag 11 marks the next-scene button and tag 10 the last-scene button; mClick
				// tells them apart from theme buttons, whose tags are below 10.
				btnNext.setTag(11);
				btnNext.setVisibility(View.VISIBLE);
				btnNext.startAnimation(translateX);				
				btnNext.setOnClickListener(mClick);
			}else{
				btnNext.setVisibility(View.GONE);
			}
			
		}else if(iCurScene == 1){
			imgIDs = new int[]{R.id.imgHouse_02_01,R.id.imgHouse_02_02,R.id.imgHouse_02_03,
					R.id.imgHouse_02_04,R.id.imgHouse_02_05,R.id.imgHouse_02_06,
					R.id.imgHouse_02_07,R.id.imgHouse_02_08,R.id.imgHouse_02_09,
					R.id.imgHouse_02_10};
			
			btnIDs = new int[] { R.id.btnGo_02_01,
					R.id.btnGo_02_02, R.id.btnGo_02_03,
					R.id.btnGo_02_04, R.id.btnGo_02_05,
					R.id.btnGo_02_06, R.id.btnGo_02_07,
					R.id.btnGo_02_08, R.id.btnGo_02_09,
					R.id.btnGo_02_10 };
			
			btnLast = (Button)findViewById(R.id.btnLast_02);
			btnLast.setTag(10);
			btnLast.setVisibility(View.VISIBLE);
			btnLast.setOnClickListener(mClick);
			btnLast.startAnimation(translateX);
			
			btnNext = (Button)findViewById(R.id.btnNext_02);
			if(app.gScene == 2){
				btnNext.setVisibility(View.VISIBLE);
			}else{
				btnNext.setVisibility(View.GONE);
			}	
		}
		
		// i walks btnIDs in step with imgIDs, so house and button i belong to theme i.
		int i = 0;
		if (bShowGo) {
			for (int id : imgIDs) {
				ImageView img = (ImageView) findViewById(id);
				Button btn = (Button) findViewById(btnIDs[i]);
				btn.setTag(i);
				// Houses 0 to iMaxTheme are shown; for example iMaxTheme 3 shows four houses.
				if (i < iMaxTheme + 1) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
				if (i == iCurTheme) {
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(mClick);
					btn.setAnimation(translate);
					curBtn = btn;
				} else {
					btn.setVisibility(View.GONE);
				}
				i++;
			}
		} else {
			bShowGo = true;
			for (int id : imgIDs) {
				ImageView img = (ImageView) findViewById(id);
				Button btn = (Button) findViewById(btnIDs[i]);
				btn.setTag(i);
				// Only houses up to iMaxRoot are shown, one fewer than iMaxTheme under ANIM_LEVEL.
				// Every button stays hidden until refreshBtn runs.
				if (i < iMaxRoot + 1) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
				btn.setVisibility(View.GONE);
				i++;
			}
		}		
	}

	/**
	 * Plays click sound media[3] when music is on. A theme button sends the car to its
	 * destination, stops the animations and opens the level after the delay. The last button first
	 * targets destination 0 and the next button first targets 33 (11 * 3); a second press forces
	 * arrival.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (app.gMusicOn) {
				if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[3] != null) {
					ChuCheKuActivity.media[3].start();
				}
			}
			if((Integer)v.getTag() < 10){
				sceneView.littleCar.arriveDestination();
				clearAnim();
				mHandler.sendEmptyMessageDelayed(MSG_GOTO_LEVEL, MSG_INTENT_DELAYED);				
			}else if((Integer)v.getTag() == 10){
				if(bFirstClick){
					sceneView.littleCar.setDesDoc(0);
					bFirstClick = false;
				}else{
					sceneView.littleCar.arriveDestination();
				}				
			}else if((Integer)v.getTag() == 11){
				if(bFirstClick){
					sceneView.littleCar.setDesDoc(11*3);
					bFirstClick = false;
				}else{
					sceneView.littleCar.arriveDestination();
				}	
			}			
		}
	};

	/**
	 * Only the button whose index equals iCurTheme is visible, listening and bobbing; the others
	 * lose their animation and are hidden. It also records that button in curBtn, which clearAnim
	 * uses.
	 */
	private void refreshBtn() {
		int i = 0;
		for (int id : btnIDs) {
			Button btn = (Button) findViewById(id);
			btn.setTag(i);
			if (i == iCurTheme) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(mClick);
				btn.setAnimation(translate);
				curBtn = btn;
			} else {
				btn.clearAnimation();
				btn.setVisibility(View.GONE);
			}

			i++;
		}
	}

	/**
	 * For example prefix "carinscene" with index 2 loads "carinscene02".
	 */
	private Bitmap decodeBmp(String sPrefix, int iIndex) {
		String sID = String.format(Locale.US, "%s%02d", sPrefix, iIndex);
		int iRes = this.getResources().getIdentifier(sID, "drawable",this.getPackageName());
		return BitmapFactory.decodeResource(this.getResources(), iRes);
	}

	/**
	 * Names are the prefix plus a two-digit index, so the two-slot house-root array loads
	 * "houseroot00" and "houseroot01".
	 */
	private void decodeArrBmp(Bitmap[] arrBmp, String sPrefix) {
		int iCount = arrBmp.length;
		Resources res = SceneActivity.this.getResources();
		for (int i = 0; i < iCount; i++) {
			String sID = String.format(Locale.US, "%s%02d", sPrefix, i);
			int iRes = res.getIdentifier(sID, "drawable", getPackageName());
			arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
		}
	}

	/**
	 * Each button is checked for null because btnLast is only set in scene 1, and curBtn is only
	 * set once a go button is shown.
	 */
	private void clearAnim() {
		if (curBtn != null) {
			curBtn.clearAnimation();
		}
		if(btnNext != null){
			btnNext.clearAnimation();
		}
		if(btnLast != null){
			btnLast.clearAnimation();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		// 按下的如果是BACK，并且是从场景列表进入的
		if (keyCode == KeyEvent.KEYCODE_BACK && sFlag != null&& sFlag.equals("scenelist")) {
			clearAnim();
			mHandler.sendEmptyMessageDelayed(MSG_GOTO_SCENELIST, MSG_INTENT_DELAYED);
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses this scene's music only if the shared player exists and is playing; onResume
		// restarts it when music is on.
		if (ChuCheKuActivity.mediaScene != null&& ChuCheKuActivity.mediaScene[iCurScene] != null&& ChuCheKuActivity.mediaScene[iCurScene].isPlaying()) {
			ChuCheKuActivity.mediaScene[iCurScene].pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (app.gMusicOn&& ChuCheKuActivity.mediaScene != null&& ChuCheKuActivity.mediaScene[iCurScene] != null) {
			if (!ChuCheKuActivity.mediaScene[iCurScene].isPlaying()) {
				ChuCheKuActivity.mediaScene[iCurScene].start();
				ChuCheKuActivity.mediaScene[iCurScene].setLooping(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.v("car", "scene ondestroy");
		// Recycles every bitmap decoded in MSG_INIT_UI and nulls the fields; the null checks cover
		// a destroy before the UI was built.
		if (bmpRoad != null) {
			for (Bitmap bmp : bmpRoad) {
				if (bmp != null) {
					bmp.recycle();
				}
			}
			bmpRoad = null;
		}
		if (bmpHouseRoot != null) {
			for (Bitmap bmp : bmpHouseRoot) {
				if (bmp != null) {
					bmp.recycle();
				}
			}
			bmpHouseRoot = null;
		}
		if (bmpSceneBg != null) {
			bmpSceneBg.recycle();
			bmpSceneBg = null;
		}
		if (bmpCarInScene != null) {
			bmpCarInScene.recycle();
			bmpCarInScene = null;
		}
		System.gc();
		super.onDestroy();
	}

}
