/*
 * Runs the game's main menu: it shows a loading layout, builds the sounds and animations on a
 * background thread, then builds the menu on the UI thread. loadData ends by posting
 * MSG_REFRESH_UI to mHandler, which swaps in the main layout, wires the buttons, starts music and
 * the floating notes, then posts MSG_START_ANIM to start the scenery animations. Paired scenery
 * animations restart each other through mAnimListener so the scenery keeps scrolling. The note
 * thread, the lifecycle methods and the music button share bThreadFlag, mNoteThread, app.gMusicOn
 * and the static player arrays, and each checks these before acting.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.R;

import java.util.Locale;
import java.util.Random;

public class ChuCheKuActivity extends Activity {
	private Animation animCloud1,animCloud2,animCloud3;
	private TranslateAnimation translate;
	private AnimationSet set;
	private RotateAnimation rotateCar;
	private Animation animNearGrass1_1,animNearGrass1_2;
	private Animation animNearGrass2_1,animNearGrass2_2;
	private Animation animFarGrass1_1,animFarGrass1_2;
	private Animation animFarGrass2_1,animFarGrass2_2;
	private Animation animMountain1_1,animMountain1_2;
	private Animation animMountain2_1,animMountain2_2;
	private Animation animTree1_1,animTree1_2;
	private Animation animTree2_1,animTree2_2;
	private ImageView imgNearGrass1,imgNearGrass2;
	private ImageView imgFarGrass1,imgFarGrass2;
	private ImageView imgMountain1,imgMountain2;
	private ImageView imgTree1,imgTree2;
	private ImageView imgMusic1,imgMusic2,imgMusic3;
	private Animation animMusic;
	
	/**
	 * True only between onResume and onPause; the note thread reads it on every loop to decide
	 * whether to keep running.
	 */
	private volatile boolean bThreadFlag;
	/**
	 * The note thread currently allowed to run; a thread exits once this field points to a newer
	 * one.
	 */
	private volatile Thread mNoteThread;
	private final int MSG_REFRESH_MUSIC = 1000;
	private final int MSG_STOP_MUSIC = 1001;
	private final int MSG_REFRESH_UI = 1002;
	private final int MSG_START_ANIM = 1003;
	/**
	 * Sleep time in milliseconds between note messages, not a message code.
	 */
	private final int MSG_DELAYED = 700;
	private ChuCheKuApp app;

	/**
	 * Indices follow loadData: 0 is the looping menu music and 3 is the click sound; set back to
	 * null in onDestroy, so every use checks for null first.
	 */
	public static MediaPlayer[] media;
	/**
	 * One player per scene, built from resources named bg_sceneNN; an entry stays null when its
	 * player could not be created.
	 */
	public static MediaPlayer[] mediaScene;

	/**
	 * Becomes true once the main layout is built, so onResume leaves music alone while loading is
	 * still under way.
	 */
	private boolean bGameBegin = false;
	/**
	 * Created during field initialisation on the UI thread, so messages posted from the loader and
	 * note threads are handled on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_REFRESH_MUSIC){
				//产生音符
				int[] arrImgIDs = {
						R.drawable.music1,
						R.drawable.music2,
						R.drawable.music3,
						R.drawable.music4
				};
				//for allocate the music image
				Random random = new Random();
				// Chooses one of the four note drawables at random.
				int iImgID =random.nextInt(4);
				float fX;
				if(random.nextBoolean()){
					// nextInt(2) gives 0 or 1 and nextFloat adds [0,1), so the sideways drift is
					// under two widths either way; e.g. 1 + 0.4 = 1.4 widths to the right, while
					// fY lifts the note three of its own heights.
					fX = random.nextInt(2)+random.nextFloat();
				}else{
					fX = -(random.nextInt(2)+random.nextFloat());
				}
				float fY = -3.0f;
				// With false, each child keeps its own interpolator; the 2000 ms duration set on
				// the set is applied to both the move and the fade.
				AnimationSet anim=new AnimationSet(false);
				TranslateAnimation translate = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, fX,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, fY
						);
				translate.setInterpolator(new LinearInterpolator());
				anim.addAnimation(translate);
				AlphaAnimation alpha=new AlphaAnimation(1.0f,0.5f);
				anim.addAnimation(alpha);
				anim.setDuration(2000);
				// arg1 cycles 0, 1, 2 to pick a note view; gMusicOn is checked again because music
				// may be switched off after the message was queued.
				if(msg.arg1 == 0){
					if(app.gMusicOn){
						imgMusic1.setVisibility(View.VISIBLE);
						imgMusic1.setBackgroundResource(arrImgIDs[iImgID]);
						imgMusic1.startAnimation(anim);
					}
				}else if(msg.arg1 == 1){
					if(app.gMusicOn){
						imgMusic2.setVisibility(View.VISIBLE);
						imgMusic2.setBackgroundResource(arrImgIDs[iImgID]);
						imgMusic2.startAnimation(anim);
					}
				}else  if(msg.arg1 == 2){
					if(app.gMusicOn){
						imgMusic3.setVisibility(View.VISIBLE);
						imgMusic3.setBackgroundResource(arrImgIDs[iImgID]);
						imgMusic3.startAnimation(anim);
					}
				}
			}else if(msg.what == MSG_STOP_MUSIC){
				//停止播放动画
			}else if(MSG_REFRESH_UI == msg.what){
				//初始化UI
				setContentView(R.layout.main);
				imgNearGrass1 = (ImageView) findViewById(R.id.imgNearGrass1);
				imgNearGrass2 = (ImageView) findViewById(R.id.imgNearGrass2);
				imgFarGrass1 = (ImageView) findViewById(R.id.imgFarGrass1);
				imgFarGrass2 = (ImageView) findViewById(R.id.imgFarGrass2);
				imgMountain1 = (ImageView) findViewById(R.id.imgMountain1);
				imgMountain2 = (ImageView) findViewById(R.id.imgMountain2);
				imgTree1 = (ImageView) findViewById(R.id.imgTree1);
				imgTree2 = (ImageView) findViewById(R.id.imgTree2);
				Button btn;
				int[] btnID={
						R.id.btnPlay,
						R.id.btnGarage,
						R.id.btnHelp,
						R.id.btnMore,
						R.id.btnMusic_main,
						R.id.btnScene
				};
				// Each button's tag is its position in btnID, and mClick switches on that tag, so
				// reordering the array changes what each button does.
				int j = 0;
				for(int id : btnID){
					btn = (Button) findViewById(id);
					btn.setTag(j++);
					btn.setOnClickListener(mClick);
				}
				imgMusic1 = (ImageView) findViewById(R.id.imgMusic1);
				imgMusic2 = (ImageView) findViewById(R.id.imgMusic2);
				imgMusic3 = (ImageView) findViewById(R.id.imgMusic3);

				// The thread exits at once if bThreadFlag is false, i.e. when the screen is paused
				// during loading.
				if(app.gMusicOn){
					sendNoteMessages();
				}

				// The car view's background must be an AnimationDrawable, or this cast throws.
				AnimationDrawable animation = (AnimationDrawable) findViewById(R.id.imgCar).getBackground();
				animation.start();

				// Only while resumed; a screen paused during loading gets its music from onResume.
				if(app.gMusicOn && media != null && bThreadFlag){
					if(media[0] != null){
						//如果有背景音乐
						media[0].start();
						media[0].setLooping(true);
					}
				}
				bGameBegin = true;

				//开始播放动画
				mHandler.sendEmptyMessage(MSG_START_ANIM);
			}else if(msg.what == MSG_START_ANIM){
				//播放动画
				ImageView imgSunCircle = (ImageView) findViewById(R.id.imgSunCircle);
				ImageView imgSunAround = (ImageView) findViewById(R.id.imgSunAround);
				// translate moves from -0.2 to -0.2 of its own size, so it only holds the sun
				// offset, repeating forever; set adds a ten-second turn around a point at 30% of
				// the view.
				imgSunCircle.startAnimation(translate);
				imgSunAround.startAnimation(set);

				// Only one animation from each pair starts here; the second view of each pair
				// starts on its _2 animation, and mAnimListener then alternates both, e.g.
				// imgNearGrass1 runs _1, _2, _1, and so on.
				imgNearGrass1.startAnimation(animNearGrass1_1);
				imgNearGrass2.startAnimation(animNearGrass2_2);
				imgFarGrass1.startAnimation(animFarGrass1_1);
				imgFarGrass2.startAnimation(animFarGrass2_2);
				imgMountain1.startAnimation(animMountain1_1);
				imgMountain2.startAnimation(animMountain2_2);
				imgTree1.startAnimation(animTree1_1);
				imgTree2.startAnimation(animTree2_2);
				findViewById(R.id.btnMusic_main).startAnimation(animMusic);
				
				findViewById(R.id.imgCloud1).startAnimation(animCloud1);
				findViewById(R.id.imgCloud2).startAnimation(animCloud2);
				findViewById(R.id.imgCloud3).startAnimation(animCloud3);
				
				// Both wheels share one rotation instance, so they spin in step.
				findViewById(R.id.imgWheel1).startAnimation(rotateCar);
				findViewById(R.id.imgWheel2).startAnimation(rotateCar);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);
		// Assumes the application class is ChuCheKuApp; otherwise this cast throws.
		app = (ChuCheKuApp) getApplicationContext();

		// Loading runs off the UI thread; the menu appears only when loadData posts MSG_REFRESH_UI
		// at its end.
		Thread mThread = new Thread(){
			public void run(){
				loadData();
			}
		};
		mThread.start();
		
		Log.v("car", "oncreate");
	}

	/** 
	 * load the game data
	 */
	private void loadData() {
		/*for music*/
		media = new MediaPlayer[8];
		media[0] = MediaPlayer.create(this, R.raw.bg_main);
		media[1] = MediaPlayer.create(this, R.raw.bg_garage);
		media[2] = MediaPlayer.create(this, R.raw.bg_end);
		media[3] = MediaPlayer.create(this, R.raw.click);
		media[4] = MediaPlayer.create(this, R.raw.movecar);
		media[5] = MediaPlayer.create(this, R.raw.startcar);
		media[6] = MediaPlayer.create(this, R.raw.light_switch);
		media[7] = MediaPlayer.create(this, R.raw.changecar);

		mediaScene = new MediaPlayer[ChuCheKuApp.TOTAL_SCENE];
		for (int i = 0; i < ChuCheKuApp.TOTAL_SCENE; i++) {
			// Locale.US keeps the digits ASCII; e.g. i = 3 gives "bg_scene03".
			String sID = String.format(Locale.US, "%s%02d", "bg_scene", i);
			int iRes = getResources().getIdentifier(sID, "raw", getPackageName());
			mediaScene[i] = MediaPlayer.create(this, iRes);
			Log.v("car", "init music---" + sID);
			// A failed player is only logged and stays null in the array.
			if(mediaScene[i] == null){
				Log.v("car", "init error--" + sID);
			}
		}


		/*for animation*/
		animNearGrass1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass1);
		// Each animation is loaded as its own instance even when two share a resource, so the
		// listener can tell which view's animation ended.
		animNearGrass1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass2);
		animNearGrass2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass1);
		animNearGrass2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_neargrass2);
		animFarGrass1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass1);
		animFarGrass1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass2);
		animFarGrass2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass1);
		animFarGrass2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_fargrass2);
		animMountain1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain1);
		animMountain1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain2);
		animMountain2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain1);
		animMountain2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_mountain2);
		animTree1_1 = AnimationUtils.loadAnimation(this, R.anim.translate_tree1);
		animTree1_2 = AnimationUtils.loadAnimation(this, R.anim.translate_tree2);
		animTree2_1 = AnimationUtils.loadAnimation(this, R.anim.translate_tree1);
		animTree2_2 = AnimationUtils.loadAnimation(this, R.anim.translate_tree2);

		
		// All sixteen scenery animations report to one listener, which chains each pair.
		animNearGrass1_1.setAnimationListener(mAnimListener);
		animNearGrass1_2.setAnimationListener(mAnimListener);
		animNearGrass2_1.setAnimationListener(mAnimListener);
		animNearGrass2_2.setAnimationListener(mAnimListener);
		animFarGrass1_1.setAnimationListener(mAnimListener);
		animFarGrass1_2.setAnimationListener(mAnimListener);
		animFarGrass2_1.setAnimationListener(mAnimListener);
		animFarGrass2_2.setAnimationListener(mAnimListener);
		animMountain1_1.setAnimationListener(mAnimListener);
		animMountain1_2.setAnimationListener(mAnimListener);
		animMountain2_1.setAnimationListener(mAnimListener);
		animMountain2_2.setAnimationListener(mAnimListener);
		animTree1_1.setAnimationListener(mAnimListener);
		animTree1_2.setAnimationListener(mAnimListener);
		animTree2_1.setAnimationListener(mAnimListener);
		animTree2_2.setAnimationListener(mAnimListener);

		animMusic = AnimationUtils.loadAnimation(this, R.anim.translate_music);
		
		animCloud1 = AnimationUtils.loadAnimation(this, R.anim.cloud1);
		animCloud2 = AnimationUtils.loadAnimation(this, R.anim.cloud2);
		animCloud3 = AnimationUtils.loadAnimation(this, R.anim.cloud3);
		//sun
		translate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -0.2f, TranslateAnimation.RELATIVE_TO_SELF, -0.2f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.2f, TranslateAnimation.RELATIVE_TO_SELF, -0.2f
				);
		// Repeats forever so the sun's offset is never dropped.
		translate.setRepeatCount(TranslateAnimation.INFINITE);
		set = new AnimationSet(false);

		//sun
		TranslateAnimation translate1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -0.2f, TranslateAnimation.RELATIVE_TO_SELF, -0.2f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.2f, TranslateAnimation.RELATIVE_TO_SELF, -0.2f
				);
		translate1.setRepeatCount(TranslateAnimation.INFINITE);
		// The sun's halo turns about the point at 30% of its width and height.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.3f,
				Animation.RELATIVE_TO_SELF, 0.3f
				);
		rotate.setRepeatCount(RotateAnimation.INFINITE);
		rotate.setRepeatMode(RotateAnimation.RESTART);
		rotate.setDuration(10000);
		rotate.setInterpolator(new LinearInterpolator());
		set.addAnimation(translate1);
		set.addAnimation(rotate);
		
		//car
		rotateCar = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
				);
		// Each wheel makes one full turn every 500 ms about its centre, restarting without end.
		rotateCar.setRepeatCount(RotateAnimation.INFINITE);
		rotateCar.setRepeatMode(RotateAnimation.RESTART);
		rotateCar.setDuration(500);
		rotateCar.setInterpolator(new LinearInterpolator());
		
		//发送更新完成的消息
		mHandler.sendEmptyMessage(MSG_REFRESH_UI);
	}

	/**
	 * Posts one note message every 700 ms until music is turned off or bThreadFlag is cleared;
	 * each call starts a new thread, and the one it replaces stops.
	 */
	private void sendNoteMessages() {
		mNoteThread = new Thread(){
			public void run(){
				int i = 0;
				// The loop ends when music is switched off, the screen pauses, or a newer thread
				// takes over mNoteThread.
				while(app.gMusicOn && bThreadFlag && mNoteThread == this){
					Message msg = new Message();
					msg.what = MSG_REFRESH_MUSIC;
					// i runs 0, 1, 2, 0, …, so each note view gets a new note in turn.
					msg.arg1 = i;
					mHandler.sendMessage(msg);
					try {
						// An interrupt is only logged; the loop goes on to its next check.
						Thread.sleep(MSG_DELAYED);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(i < 2){
						i++;
					}else{
						i = 0;
					}
				}
			}
		};
		mNoteThread.start();
	}

	/**
	 * Keeps the scenery scrolling by starting the other member of a pair whenever one ends.
	 */
	AnimationListener mAnimListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Each pair uses distinct instances, so this test picks exactly one branch for a
			// scenery animation; animations not set up with this listener never reach it.
			if(animation.equals(animNearGrass1_1)){
				//近草动画
				imgNearGrass1.startAnimation(animNearGrass1_2);
			}else if(animation.equals(animNearGrass1_2)){
				imgNearGrass1.startAnimation(animNearGrass1_1);
			}else if(animation.equals(animNearGrass2_1)){
				imgNearGrass2.startAnimation(animNearGrass2_2);
			}else if(animation.equals(animNearGrass2_2)){
				imgNearGrass2.startAnimation(animNearGrass2_1);
			}else if(animation.equals(animFarGrass1_1)){
				//远草动画
				imgFarGrass1.startAnimation(animFarGrass1_2);
			}else if(animation.equals(animFarGrass1_2)){
				imgFarGrass1.startAnimation(animFarGrass1_1);
			}else if(animation.equals(animFarGrass2_1)){
				imgFarGrass2.startAnimation(animFarGrass2_2);
			}else if(animation.equals(animFarGrass2_2)){
				imgFarGrass2.startAnimation(animFarGrass2_1);
			}else if(animation.equals(animMountain1_1)){
				//山动画
				imgMountain1.startAnimation(animMountain1_2);
			}else if(animation.equals(animMountain1_2)){
				imgMountain1.startAnimation(animMountain1_1);
			}else if(animation.equals(animMountain2_1)){
				imgMountain2.startAnimation(animMountain2_2);
			}else if(animation.equals(animMountain2_2)){
				imgMountain2.startAnimation(animMountain2_1);
			}else if(animation.equals(animTree1_1)){
				//树动画
				imgTree1.startAnimation(animTree1_2);
			}else if(animation.equals(animTree1_2)){
				imgTree1.startAnimation(animTree1_1);
			}else if(animation.equals(animTree2_1)){
				imgTree2.startAnimation(animTree2_2);
			}else if(animation.equals(animTree2_2)){
				imgTree2.startAnimation(animTree2_1);
			}

		}
	};

	OnClickListener mClick = new OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View v) {
			// Plays the click sound before any button action, when music is on and the player
			// exists.
			if(app.gMusicOn && media != null){
				if(media[3] != null){
					media[3].start();
				}
			}
			// Reads the tag set when the buttons were wired in MSG_REFRESH_UI.
			int iTag = (Integer) v.getTag();
			switch (iTag) {
			// On the first play the scene picker opens; after that the level screen opens with the
			// saved scene and theme as extras.
			case 0:
				//开始游戏
				if(app.gFirstPlay){
					//第一次进入游戏
					intent = new Intent(ChuCheKuActivity.this, SceneActivity.class);
				}else{
					intent = new Intent(ChuCheKuActivity.this, LevelActivity.class);
					intent.putExtra("scene", app.gCurScene);
					intent.putExtra("theme", app.gCurTheme);
				}
				startActivity(intent);
				break;
			case 1:
				//车库
				intent = new Intent(ChuCheKuActivity.this, GarageActivity.class);
				startActivity(intent);
				break;
			case 2:
				//帮助
				intent = new Intent(ChuCheKuActivity.this, HelpActivity.class);
				startActivity(intent);
				break;
			case 3:
				//更多游戏
				intent = new Intent(Intent.ACTION_VIEW);
				// Opens the app_url string with whatever app handles a view action.
				intent.setData(Uri.parse(getString(R.string.app_url)));
				startActivity(intent);
				break;
			// Turning music off pauses the menu music, saves the setting and hides the notes, and
			// the running note thread stops at its next check. Turning it on restarts the music
			// and starts a new note thread.
			case 4:
				if (app.gMusicOn) {
					//关闭小音符
					if(media != null){
						if(media[0] != null){
							if(media[0].isPlaying()){
								media[0].pause();
							}
						}
					}
					app.gMusicOn = false;
					app.save();
					imgMusic1.setVisibility(View.GONE);
					imgMusic2.setVisibility(View.GONE);
					imgMusic3.setVisibility(View.GONE);
				} else {
					//开启小音符
					if(media != null){
						if(media[0] != null){
							if(!media[0].isPlaying()){
								media[0].start();//播放背景音乐
								media[0].setLooping(true);
							}
						}
					}
					app.gMusicOn = true;
					app.save();
					sendNoteMessages();
				}
				break;
			case 5:
				//场景列表
				intent = new Intent(ChuCheKuActivity.this, SceneListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Releases every player; media is then set to null so later null checks skip it.
		super.onDestroy();
		Log.v("car","destroyChuCheKuActivity");
		if(media != null){
			for(MediaPlayer m : media){
				if(m != null){
					m.release();
				}
			}
			media = null;
		}

		if(mediaScene != null){
			for(MediaPlayer m : mediaScene){
				if(m != null){
					m.release();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the menu music. Clearing bThreadFlag makes the note thread exit on its next loop,
		// and the three note views are hidden.
		if(media != null){
			if(media[0] != null){
				if(media[0].isPlaying()){
					media[0].pause();
				}
			}
		}
		//关闭线程
		bThreadFlag = false;
		//清除动画
		if(imgMusic1 != null){
			imgMusic1.clearAnimation();
			imgMusic1.setVisibility(View.GONE);
		}
		if(imgMusic2 != null){
			imgMusic2.clearAnimation();
			imgMusic2.setVisibility(View.GONE);
		}
		if(imgMusic3 != null){
			imgMusic3.clearAnimation();
			imgMusic3.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//启用线程发送声音图片动画
		bThreadFlag = true;
		// While loading is still under way, MSG_REFRESH_UI starts music and notes itself, so
		// nothing is done here.
		if(bGameBegin){
			if(app.gMusicOn && media != null){
				if(media[0] != null){
					if(!media[0].isPlaying()){
						media[0].start();//播放背景音乐
						media[0].setLooping(true);
					}
				}
			}			
			if(app.gMusicOn){
				sendNoteMessages();
			}else{
				//清除动画
				if(imgMusic1 != null){
					imgMusic1.clearAnimation();
					imgMusic1.setVisibility(View.GONE);
				}
				if(imgMusic2 != null){
					imgMusic2.clearAnimation();
					imgMusic2.setVisibility(View.GONE);
				}
				if(imgMusic3 != null){
					imgMusic3.clearAnimation();
					imgMusic3.setVisibility(View.GONE);
				}
			}
		}
	}
}
