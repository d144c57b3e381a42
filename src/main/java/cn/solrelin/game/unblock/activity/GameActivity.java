/*
 * Runs the puzzle screen: it goes full-screen, starts an update check on a background thread when
 * a network is up, and builds the bitmaps, GameCanvas and button overlay from a Handler message.
 * Every UI change, including the game's progress messages and the result of the update check,
 * passes through the single Handler mHandler on the main thread. Button taps are routed by view
 * tag through one listener. Finishing a puzzle advances the scene, theme and level counters kept
 * on ChuCheKuApp. The activity shares static MediaPlayer arrays with ChuCheKuActivity, pausing
 * them in onPause, creating them lazily in onResume, and recycling its own bitmaps in onDestroy.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.GameCanvas;
import cn.solrelin.game.unblock.R;
import cn.solrelin.game.unblock.RssKeywordParser;
import cn.solrelin.game.unblock.dataitem.UpdateItem;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GameActivity extends Activity {

	/**
	 * The public codes are handled by mHandler; the view is constructed with mHandler, so these
	 * are the codes through which game progress reaches this screen.
	 */
	public static final int MSG_REFRESH_UI = 1000;
	public static final int MSG_REFRESH_STEP = 1001;
	public static final int MSG_FINISH_GAME = 1002;
	/**
	 * The private codes are sent only from within this activity: one from onCreate and one from
	 * the end of loadData.
	 */
	private final int MSG_INIT_UI = 1003;
	private final int MSG_SHOW_DIALOG = 1004;

	public ChuCheKuApp app;
	private Dialog dialog;
	private TextView tvBest, tvStep, tvLevel;
	private ToggleButton tb;
	private GameCanvas view;
	/**
	 * Display density. Multiplying by it turns dp into pixels; the menu slide distance of 160
	 * becomes 240 px at density 1.5.
	 */
	public float fDensity;
	private TranslateAnimation translate_on, translate_off;
	private ImageView imgWheel;
	private RelativeLayout layoutBtn;
	/**
	 * These bitmap arrays are public, filled while MSG_INIT_UI is handled, and recycled in
	 * onDestroy.
	 */
	public Bitmap bmpCar[];
	public Bitmap arrStreet[], arrOtherCar[], arrBmp[];
	/**
	 * bBtnFlag true means the button panel is hidden, so the next menu tap slides it in. bCanClick
	 * is false while a panel animation runs, and every tap is ignored during that time.
	 */
	private boolean bBtnFlag = true, bCanClick = true;
	/**
	 * Assigned on the update thread in loadData and read on the main thread when MSG_SHOW_DIALOG
	 * arrives. It stays null if the download or parse fails.
	 */
	private UpdateItem updateItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fDensity = dm.density;
		
		app = (ChuCheKuApp) getApplicationContext();
		
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = manager.getActiveNetworkInfo();
		
		// The update check is skipped entirely when offline, so no update dialog can appear.
		if (info != null && info.isConnected()) {
			Thread mThread = new Thread() {
				public void run() {
					String sLanguage = Locale.getDefault().getLanguage();
					// Language ids sent to the server: 1 for Chinese, 3 for Japanese, 2 for
					// anything else.
					int iLanguage = 0;
					if (sLanguage.equals("zh"))
						iLanguage = 1;
					else if (sLanguage.equals("ja"))
						iLanguage = 3;
					else
						iLanguage = 2;
					// The URL is the url_update string followed directly by the phone id, then the
					// language id as a langid query parameter.
					String sURL = getString(R.string.url_update) + app.gPhoneID
							+ "&langid=" + iLanguage;
					loadData(sURL);
				}
			};

			mThread.start();
		}				
		
		// Posting instead of calling directly makes UI construction run on a later pass of the
		// main loop, after onCreate has returned.
		mHandler.sendEmptyMessage(MSG_INIT_UI);
	}
	
	private void loadData(String sURL) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser;

		try {
			parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// Do not resolve external entities from the downloaded document
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}

			RssKeywordParser handler = new RssKeywordParser();
			xmlReader.setContentHandler(handler);
			// The stream is opened on the calling thread, which is the update thread started in
			// onCreate.
			InputSource is = new InputSource(new URL(sURL).openStream());						
						
			xmlReader.parse(is);
			updateItem = handler.getUpdateInfo();			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Sent in finally, so the handler always gets a chance to show the dialog. After a
			// failure updateItem is still null, iStatus stays 0 and nothing is shown.
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_UI) {
				// A best step of 0 means no best is recorded yet, so "~~" is shown instead of a
				// number.
				String sTempBest = "";
				if (view.iBestStep != 0)
					sTempBest = String.valueOf(view.iBestStep);
				else
					sTempBest = "~~";
				tvBest.setText(getString(R.string.best) + sTempBest);
				tvStep.setText(getString(R.string.step) + "0");
				// Counters are zero-based and shown one-based: scene 0, theme 2, level 4 appear as
				// "1-3-5".
				tvLevel.setText(String.valueOf(app.gCurScene + 1) + "-"
						+ String.valueOf(app.gCurTheme + 1) + "-"
						+ String.valueOf(app.gCurLevel + 1));
			} else if (msg.what == MSG_REFRESH_STEP) {
				tvStep.setText(getString(R.string.step) + view.iStep);				
			} else if (msg.what == MSG_FINISH_GAME) {
				// Without a pending animation the counters advance in place. Otherwise gAnimation
				// selects where to navigate next.
				if (app.gAnimation == ChuCheKuApp.ANIM_NO) {
					boolean bSceneDone = false;
					// Levels run 0 to 20 within a theme and themes run 0 to 9 within a scene. From
					// level 20 of theme 9 in scene 0, both reset to 0 and the scene becomes 1.
					// After scene 1, all three wrap back to 0.
					if (app.gCurLevel < 20) {
						app.gCurLevel++;
					} else if (app.gCurTheme < 9) {
						app.gCurLevel = 0;
						app.gCurTheme++;
					} else {
						bSceneDone = true;
						if (app.gCurScene < 1) {
							app.gCurLevel = 0;
							app.gCurTheme = 0;
							app.gCurScene++;
						} else {
							app.gCurLevel = 0;
							app.gCurTheme = 0;
							app.gCurScene = 0;
						}
					}
					// Progress is saved before any navigation, so the new level survives even if
					// the activity is finished next.
					app.save();
					// A finished scene restarts this activity rather than calling initGame, so
					// MSG_INIT_UI decodes the new scene's background, barrier and button art.
					if (bSceneDone) {
						// 场景全部完了
						Intent intent = new Intent(GameActivity.this,
								GameActivity.class);
						startActivity(intent);
						finish();
					} else
						view.initGame();
				} else if (app.gAnimation == ChuCheKuApp.ANIM_LEVEL) {
					// 去场景
					Intent intent = new Intent(GameActivity.this,
							SceneActivity.class);
					intent.putExtra("scene", app.gScene);
					startActivity(intent);
					finish();
				} else if (app.gAnimation == ChuCheKuApp.ANIM_THEME) {
					// 去车库
					app.gAnimation = ChuCheKuApp.ANIM_NO;
					app.save();
					showDialog();
				} else if (app.gAnimation == ChuCheKuApp.ANIM_SCENE) {
					app.gAnimation = ChuCheKuApp.ANIM_NO;
					app.save();
					Intent intent = new Intent(GameActivity.this, AboutActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (msg.what == MSG_INIT_UI) {				
				// Resource names are built as prefix plus a two-digit index, so these four load
				// car00 through car03.
				bmpCar = new Bitmap[4];
				decodeArrBmp(bmpCar, "car");
				
				// Scene 0 has a fourth bitmap, the door. Scene 1 uses only three entries.
				if (app.gCurScene == 0) {
					arrBmp = new Bitmap[4];	
					arrBmp[0] = decodeBmp("bg_game", app.gCurScene);
					arrBmp[1] = decodeBmp("barrier", app.gCurScene);
					arrBmp[2] = decodeBmp("mycar", app.gCurCar);
					arrBmp[3] = decodeBmp("door", app.gCurScene);
				} else if (app.gCurScene == 1) {
					arrBmp = new Bitmap[3];
					arrBmp[0] = decodeBmp("bg_game", app.gCurScene);
					arrBmp[1] = decodeBmp("barrier", app.gCurScene);
					arrBmp[2] = decodeBmp("mycar", app.gCurCar);					
				}
				
				arrOtherCar = new Bitmap[5];
				decodeArrBmp(arrOtherCar, "othercar");
				
				arrStreet = new Bitmap[27];
				decodeArrBmp(arrStreet, "street");
				
				// The canvas is created only after every bitmap array is filled. It becomes the
				// base content view, and the button layout is layered on top of it.
				view = new GameCanvas(GameActivity.this, mHandler);
				setContentView(view);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				View v = null;
				String sLanguage = Locale.getDefault().getLanguage();
				// The Japanese layout gets no banner. Every other language inflates game_en and
				// adds an ad view into its adLayout.
				if (sLanguage.equalsIgnoreCase("ja"))
					v = getLayoutInflater().inflate(R.layout.game, null);
				else {
					v = getLayoutInflater().inflate(R.layout.game_en, null);					
					AdView adView = new AdView(GameActivity.this, AdSize.BANNER,
							"YOUR_AD_UNIT_ID");
					LinearLayout layout = (LinearLayout) v.findViewById(R.id.adLayout);
					layout.addView(adView);
					adView.loadAd(new AdRequest());
				}
				addContentView(v, params);

				// findViewById finds these views because addContentView has already attached the
				// inflated layout to the window.
				tvBest = (TextView) findViewById(R.id.tbBest);
				tvStep = (TextView) findViewById(R.id.tbStep);
				tvLevel = (TextView) findViewById(R.id.tbLevel);

				tb = (ToggleButton) findViewById(R.id.btnMusic);
				if (app.gMusicOn)
					tb.setChecked(true);
				else
					tb.setChecked(false);

				// Tags drive mClick: 0 to 2 are undo, reset and menu, 3 is music, and 4 and 5 are
				// set later on the dialog buttons in showDialog.
				tb.setTag(3);
				tb.setOnClickListener(mClick);

				int[] btnID = { R.id.btnUndo, R.id.btnReset, R.id.btnAll };
				int i = 0;
				for (int id : btnID) {
					Button btn = (Button) findViewById(id);
					btn.setTag(i);
					btn.setOnClickListener(mClick);
					// Only the third button, the menu, gets scene-specific art, such as
					// btn_all_bg01 in scene 1.
					if (i == 2) {
						String sID = String.format(Locale.US, "%s%02d", "btn_all_bg", app.gCurScene);
						int iRes = getResources().getIdentifier(sID, "drawable", getPackageName());						
						btn.setBackgroundResource(iRes);
					}
					i++;
				}

				layoutBtn = (RelativeLayout) findViewById(R.id.layoutBtn);
				imgWheel = (ImageView) findViewById(R.id.imgWheel);

				// Slides the panel up from 160 dp below into place. setFillAfter keeps the end
				// position after the 800 ms run, so the panel stays where each slide left it.
				translate_on = new TranslateAnimation(0, 0, 160 * fDensity, 0);
				translate_on.setDuration(800);
				translate_on.setFillAfter(true);
				translate_off = new TranslateAnimation(0, 0, 0, 160 * fDensity);
				translate_off.setDuration(800);
				translate_off.setFillAfter(true);

				translate_on.setAnimationListener(mAnimListener);
				translate_off.setAnimationListener(mAnimListener);
			} else if (msg.what == MSG_SHOW_DIALOG) {
				// Status 0 means no update. Any other value shows a non-cancelable prompt; only
				// status 1 adds a cancel button, so other values leave yes as the only choice.
				int iStatus = 0;
				if (updateItem != null)
					iStatus = Integer.valueOf(updateItem.getStatus());
				if (iStatus != 0) {
					AlertDialog.Builder updateDialog = new AlertDialog.Builder(GameActivity.this);
					updateDialog.setMessage(R.string.update);
					updateDialog.setPositiveButton(R.string.yes, mDialogClick);
					if (iStatus == 1)
						updateDialog.setNegativeButton(R.string.cancle, null);
					updateDialog.setCancelable(false).show();					
				}
			}
		}		
	};
	
	private DialogInterface.OnClickListener mDialogClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The yes button opens the market_url string with ACTION_VIEW. The dialog closes on
			// the click, and this activity keeps running.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.market_url)));
			startActivity(intent);
		}		
	};
	
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {			
		}

		public void onAnimationRepeat(Animation animation) {			
		}

		// Both slide animations share this listener, so taps are accepted again once either slide
		// finishes.
		public void onAnimationEnd(Animation animation) {
			bCanClick = true;
		}
	};
	
	private View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (bCanClick) {
				// The click sound plays only when music is on and the shared player array and its
				// entry 3 exist.
				if (app.gMusicOn && ChuCheKuActivity.media != null
						&& ChuCheKuActivity.media[3] != null)
					ChuCheKuActivity.media[3].start();
				// Every view wired to this listener is given an Integer tag first, which makes the
				// cast hold.
				int iTag = (Integer) v.getTag();
				switch (iTag) {
				case 0:
					// 回退
					view.undo();
					break;
				case 1:
					// 重置
					view.initGame();
					break;
				case 2:
					// 菜单
					bCanClick = false;
					// Showing makes the panel visible before sliding it in. Hiding only slides it
					// out and leaves visibility alone, because fill-after keeps it off-screen.
					if (bBtnFlag) {
						Animation animation = AnimationUtils.loadAnimation(
								GameActivity.this, R.anim.wheel_rotate_right);						
						imgWheel.startAnimation(animation);
						layoutBtn.startAnimation(translate_on);
						layoutBtn.setVisibility(View.VISIBLE);
						bBtnFlag = false;
					} else {
						Animation animation = AnimationUtils.loadAnimation(
								GameActivity.this, R.anim.wheel_rotate_left);						
						imgWheel.startAnimation(animation);
						layoutBtn.startAnimation(translate_off);
						bBtnFlag = true;
					}
					break;
				case 3:
					// 音乐
					if (tb.isChecked()) {
						app.gMusicOn = true;
						app.save();
						if (app.gMusicOn
								&& ChuCheKuActivity.mediaScene != null
								&& ChuCheKuActivity.mediaScene[app.gCurScene] != null
								&& !ChuCheKuActivity.mediaScene[app.gCurScene]
										.isPlaying()) {							
							ChuCheKuActivity.mediaScene[app.gCurScene].start();
							ChuCheKuActivity.mediaScene[app.gCurScene]
									.setLooping(true);
						}
					} else {
						app.gMusicOn = false;
						app.save();
						if (ChuCheKuActivity.mediaScene != null
								&& ChuCheKuActivity.mediaScene[app.gCurScene] != null
								&& ChuCheKuActivity.mediaScene[app.gCurScene]
										.isPlaying())
							ChuCheKuActivity.mediaScene[app.gCurScene].pause();
						if (ChuCheKuActivity.media != null
								&& ChuCheKuActivity.media[5] != null
								&& ChuCheKuActivity.media[5]
										.isPlaying())
							ChuCheKuActivity.media[5]
									.pause();
					}
					break;					
				case 4:
					// 是
					Intent intent = new Intent(GameActivity.this,
							GarageActivity.class);
					intent.putExtra("garage", true);
					startActivity(intent);
					dialog.cancel();
					finish();
					break;
				case 5:
					// 不
					Intent intentScene = new Intent(GameActivity.this,
							SceneActivity.class);
					intentScene.putExtra("scene", app.gScene);
					startActivity(intentScene);
					dialog.cancel();
					finish();
					break;
				}
			}
		}
	};
	
	/**
	 * Fills every slot of the given array in order, from prefix00 up to length minus one, using
	 * the drawable resource with that name.
	 */
	private void decodeArrBmp(Bitmap[] arrBmp, String sPrefix) {
		int iCount = arrBmp.length;
		Resources res = getResources();

		for (int i = 0; i < iCount; i++) {
			String sID = String.format(Locale.US, "%s%02d", sPrefix, i);
			int iRes = res.getIdentifier(sID, "drawable", getPackageName());
			arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
		}
	}

	/**
	 * Loads the single drawable named prefix plus the two-digit index, so "mycar" with car 2 gives
	 * mycar02.
	 */
	private Bitmap decodeBmp(String sPrefix, int iIndex) {
		String sID = String.format(Locale.US, "%s%02d", sPrefix, iIndex);
		int iRes = getResources().getIdentifier(sID, "drawable", getPackageName());
		return BitmapFactory.decodeResource(getResources(), iRes);
	}
	
	/**
	 * Builds a fresh dialog on each call and stores it in the field used by cases 4 and 5 of
	 * mClick.
	 */
	private void showDialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog);

		Button btnYes = (Button) dialog.findViewById(R.id.btnYse);
		btnYes.setTag(4);
		btnYes.setOnClickListener(mClick);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnNo.setTag(5);
		btnNo.setOnClickListener(mClick);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears any pending animation flag and returns to the level list for the current
		// scene and theme before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.gAnimation = ChuCheKuApp.ANIM_NO;
			app.save();
			Intent intent = new Intent(GameActivity.this, LevelActivity.class);
			intent.putExtra("scene", app.gCurScene);
			intent.putExtra("theme", app.gCurTheme);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		
		// Only the current scene's loop and entry 5 are paused. Other shared players are left as
		// they are.
		if (ChuCheKuActivity.mediaScene != null && ChuCheKuActivity.mediaScene[app.gCurScene] != null
				&& ChuCheKuActivity.mediaScene[app.gCurScene].isPlaying())
			ChuCheKuActivity.mediaScene[app.gCurScene].pause();
		if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[5] != null
				&& ChuCheKuActivity.media[5].isPlaying())
			ChuCheKuActivity.media[5].pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The players are static on ChuCheKuActivity and are created only if they are still null,
		// so one set is shared across screens. The scene loops are named bg_scene00 onward.
		if (ChuCheKuActivity.mediaScene == null) {			
			ChuCheKuActivity.mediaScene = new MediaPlayer[ChuCheKuApp.TOTAL_SCENE];
			for (int i = 0; i < ChuCheKuApp.TOTAL_SCENE; i++) {
				String sID = String.format(Locale.US, "%s%02d", "bg_scene", i);
				int iRes = getResources().getIdentifier(sID, "raw", getPackageName());			
				ChuCheKuActivity.mediaScene[i] = MediaPlayer.create(GameActivity.this, iRes);
			}			
		}
		if (ChuCheKuActivity.media == null) {
			ChuCheKuActivity.media = new MediaPlayer[8];
			ChuCheKuActivity.media[0] = MediaPlayer.create(GameActivity.this, R.raw.bg_main);
			ChuCheKuActivity.media[1] = MediaPlayer.create(GameActivity.this, R.raw.bg_garage);
			ChuCheKuActivity.media[2] = MediaPlayer.create(GameActivity.this, R.raw.bg_end);
			ChuCheKuActivity.media[3] = MediaPlayer.create(GameActivity.this, R.raw.click);
			ChuCheKuActivity.media[4] = MediaPlayer.create(GameActivity.this, R.raw.movecar);
			ChuCheKuActivity.media[5] = MediaPlayer.create(GameActivity.this, R.raw.startcar);
			ChuCheKuActivity.media[6] = MediaPlayer.create(GameActivity.this, R.raw.light_switch);
			ChuCheKuActivity.media[7] = MediaPlayer.create(GameActivity.this, R.raw.changecar);
		}
		// Resumes the current scene's loop only if music is enabled and the loop is not already
		// playing, so it never restarts from the beginning.
		if (app.gMusicOn && ChuCheKuActivity.mediaScene != null
				&& ChuCheKuActivity.mediaScene[app.gCurScene] != null
				&& !ChuCheKuActivity.mediaScene[app.gCurScene].isPlaying()) {			
			ChuCheKuActivity.mediaScene[app.gCurScene].start();
			ChuCheKuActivity.mediaScene[app.gCurScene].setLooping(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each array is null-checked, because onDestroy can run before MSG_INIT_UI has filled
		// them.
		if (bmpCar != null) {
			for (Bitmap bmp : bmpCar) {
				if (bmp != null)
					bmp.recycle();
			}
		}
		if (arrBmp != null) {
			for (Bitmap bmp : arrBmp) {
				if (bmp != null)
					bmp.recycle();
			}
		}
		if (arrOtherCar != null) {
			for (Bitmap bmp : arrOtherCar) {
				if (bmp != null)
					bmp.recycle();
			}
		}
		if (arrStreet != null) {
			for (Bitmap bmp : arrStreet) {
				if (bmp != null)
					bmp.recycle();
			}
		}
	}
}
