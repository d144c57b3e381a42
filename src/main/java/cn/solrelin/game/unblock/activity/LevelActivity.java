/*
 * Shows the level grid for the scene and theme passed as intent extras, built as 3 rows of 7
 * buttons tagged 0–20. In the scene and theme matching the player's progress (app.gScene,
 * app.gTheme), only positions up to app.gLevel are playable; in any other scene or theme every
 * button is playable. A click stores scene, theme and level in the app and starts GameActivity.
 * The scene's own track in mediaScene[iCurScene] is paused and resumed with the activity, and the
 * background views are detached on destroy.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.R;

import java.util.Locale;

public class LevelActivity extends Activity 
{
	private ChuCheKuApp app;
	private LinearLayout scrollLayout;
	private int iCurTheme;
	private int iCurScene;
	private float fDensity;
	/**
	 * Optional "flag" extra; the value "scene" makes Back reopen SceneActivity.
	 */
	private String sFlag;
	private Typeface tf;
	/**
	 * The 3 rows and 7 columns give 21 levels per theme.
	 */
	private final int NUMBER_OF_ROW = 3;//行数
	private final int NUMBER_OF_COLUMN = 7;//列数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
 	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        fDensity = dm.density;
		setContentView(R.layout.level);
		app = (ChuCheKuApp)getApplicationContext();
		Intent intent = this.getIntent();
		iCurScene = intent.getIntExtra("scene", 0);
		iCurTheme = intent.getIntExtra("theme", 0);
		sFlag = intent.getStringExtra("flag");
		scrollLayout = (LinearLayout)findViewById(R.id.scrollLayout);
		// Loads the custom font from assets; it is applied to the theme label and to every level
		// button.
		tf = Typeface.createFromAsset(getAssets(), "ClockworkOrange.ttf");
		TextView tvTheme = (TextView)findViewById(R.id.tvTheme);
		// Themes are stored 0-based and displayed 1-based.
		tvTheme.setText(String.valueOf(iCurTheme+1));
		tvTheme.setTypeface(tf);
		tvTheme.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up_donw));
		// Title drawable name for the scene, e.g. scene 2 gives "imgtitle02".
		String sID = String.format(Locale.US, "%s%02d","imgtitle", iCurScene);
		int iRes = getResources().getIdentifier(sID, "drawable", getPackageName());
		findViewById(R.id.imgTitle).setBackgroundResource(iRes);
		this.initUI();
	}

	private void initUI(){
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topParams.gravity = Gravity.CENTER_HORIZONTAL;
		topParams.setMargins(0, (int)(30 * fDensity), 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.setMargins((int)(4 * fDensity), (int)(4 * fDensity), (int)(4 * fDensity), (int)(4 * fDensity));
		
		// Clearing first keeps a repeated call from stacking duplicate grids.
		scrollLayout.removeAllViews();
		LinearLayout layoutScreen = new LinearLayout(this);
		layoutScreen.setOrientation(LinearLayout.VERTICAL);
		
		for (int j=0;j<NUMBER_OF_ROW;j++){
			LinearLayout layoutRow = new LinearLayout(this);
			layoutRow.setOrientation(LinearLayout.HORIZONTAL);
			for (int k=0;k<NUMBER_OF_COLUMN;k++){
				// Row-major index: row 1, column 3 gives 1 * 7 + 3 = 10, shown as "11".
				int iPosition = j * NUMBER_OF_COLUMN + k;
				Button btn = new Button(this);
				btn.setTypeface(tf);
				btn.setTextSize(18);
				btn.setTextColor(Color.WHITE);
				btn.setPadding(0, (int)(2 * fDensity), 0, 0);
				btn.setTag(iPosition);
				// Locking applies only in the scene and theme matching the player's progress.
				if (iCurScene == app.gScene && iCurTheme == app.gTheme){
					// Example: with gLevel 4, positions 0–4 are open and 5–20 show the locked
					// image with no text and no listener.
					if (iPosition < app.gLevel + 1){
						if (iPosition == app.gCurLevel && iCurTheme == app.gCurTheme && iCurScene == app.gCurScene){
							// On first play the current level keeps the normal background instead
							// of the "passing" highlight.
							if (app.gFirstPlay){
								btn.setBackgroundResource(R.drawable.btn_level_bg);
								btn.setText(String.valueOf(iPosition+1));
								btn.setOnClickListener(mClick);
							}else{
								btn.setBackgroundResource(R.drawable.btn_level_passing_bg);
								btn.setText(String.valueOf(iPosition+1));
								btn.setOnClickListener(mClick);
							}				
						}else{
							btn.setBackgroundResource(R.drawable.btn_level_bg);
							btn.setText(String.valueOf(iPosition+1));
							btn.setOnClickListener(mClick);
						}
					}else{
						btn.setBackgroundResource(R.drawable.btn_nopass);
						btn.setText("");
					}
				}
				else{
					if (iPosition == app.gCurLevel && iCurTheme == app.gCurTheme && iCurScene == app.gCurScene){
						btn.setBackgroundResource(R.drawable.btn_level_passing_bg);
						btn.setText(String.valueOf(iPosition+1));
						btn.setOnClickListener(mClick);
					}else{
						btn.setBackgroundResource(R.drawable.btn_level_bg);
						btn.setText(String.valueOf(iPosition+1));
						btn.setOnClickListener(mClick);
					}
				}
				layoutRow.addView(btn, btnParams);
			}
			// Only the first row gets the 30 dp top margin.
			if (j == 0){
				layoutScreen.addView(layoutRow, topParams);
			}else{
				layoutScreen.addView(layoutRow, params);
			}		
		}
		scrollLayout.addView(layoutScreen);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened from scene selection, Back reopens SceneActivity at the same scene before
		// the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && sFlag != null && sFlag.equals("scene")){
			Intent intent = new Intent(this,SceneActivity.class);
			intent.putExtra("scene", iCurScene);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private View.OnClickListener mClick = new View.OnClickListener() {
	         public void onClick(View v) {
					if (app.gMusicOn){
						if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[3] != null)
						{
							ChuCheKuActivity.media[3].start();
						}
					}
					int iTag = (Integer)v.getTag();
					// The chosen scene, theme and level are handed to GameActivity through the
					// shared app object, not through intent extras.
					app.gCurScene = iCurScene;
					app.gCurTheme = iCurTheme;
					app.gCurLevel = iTag;
					// gFirstPlay is cleared and saved the first time any level is opened.
					if (app.gFirstPlay){
						app.gFirstPlay = false;
						app.save();
					}
					Intent intent = new Intent(LevelActivity.this,GameActivity.class);
					startActivity(intent);
					finish();		     		
	        }
	};
	
	@Override
	protected void onPause() {
		super.onPause();		
		// The track is picked by the scene index received in the intent.
		if (ChuCheKuActivity.mediaScene != null && ChuCheKuActivity.mediaScene[iCurScene] != null) {
			if (ChuCheKuActivity.mediaScene[iCurScene].isPlaying()) {
				ChuCheKuActivity.mediaScene[iCurScene].pause();	
			}
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		if (app.gMusicOn){	
			if (ChuCheKuActivity.mediaScene != null && ChuCheKuActivity.mediaScene[iCurScene] != null) {
				if (!ChuCheKuActivity.mediaScene[iCurScene].isPlaying()) {
					ChuCheKuActivity.mediaScene[iCurScene].start();
					ChuCheKuActivity.mediaScene[iCurScene].setLooping(true);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Detaches drawables from the background tree before the activity is destroyed.
		this.unbindDrawables(findViewById(R.id.layoutBgScene));
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Walks the tree depth first, clearing each background's callback and then removing each
	 * group's children once they have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			Log.v("car", "count"+((ViewGroup)view).getChildCount());
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		        unbindDrawables(((ViewGroup) view).getChildAt(i));
		    }
		    ((ViewGroup) view).removeAllViews();
		}
	}
}
