/*
 * Shows the static help layout full screen. When paused it pauses the shared background track in
 * ChuCheKuActivity.media[1]; when resumed it restarts that track, looping, if app.gMusicOn is set
 * and the track is not already playing.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.R;

public class HelpActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
 	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (ChuCheKuActivity.media != null && ChuCheKuActivity.media[1]!=null) {
			if (ChuCheKuActivity.media[1].isPlaying()) {
				ChuCheKuActivity.media[1].pause();	
			}
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		// The app object is fetched here because this activity keeps no field for it.
		ChuCheKuApp app = (ChuCheKuApp)getApplicationContext();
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
