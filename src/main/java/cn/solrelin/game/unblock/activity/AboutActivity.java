/*
 * Sets up a full-screen about screen with no title bar. It decodes bg_end into the public bmpBgEnd
 * field before the AboutCanvas is built with the display density. The bg_end track is slot 2 of
 * the static player array in ChuCheKuActivity: onPause pauses it, and onResume restarts it,
 * looping, only when the app's music setting is on.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.solrelin.game.unblock.AboutCanvas;
import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.R;

/**
 * The about screen shown after the last level: AboutCanvas scrolls its text over bg_end while
 * the bg_end track plays.
 */
public class AboutActivity extends Activity {
	public Bitmap bmpBgEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which comes last in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		bmpBgEnd = BitmapFactory.decodeResource(getResources(), R.drawable.bg_end);
		setContentView(new AboutCanvas(this, dm.density));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player array is static and filled elsewhere, so the array or its slot may still be
		// null, and then nothing is paused.
		if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[2] != null) {
			if (ChuCheKuActivity.media[2].isPlaying()) {
				ChuCheKuActivity.media[2].pause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChuCheKuApp app = (ChuCheKuApp) getApplicationContext();
		if (app.gMusicOn) {
			if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[2] != null) {
				// A player that is already playing is left as it is.
				if (!ChuCheKuActivity.media[2].isPlaying()) {
					ChuCheKuActivity.media[2].start();
					ChuCheKuActivity.media[2].setLooping(true);
				}
			}
		}
	}
}
