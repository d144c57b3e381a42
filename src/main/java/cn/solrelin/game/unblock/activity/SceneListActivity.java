/*
 * Builds the scene picker: a ScrollLayout filled with three pages, one per scene index, each
 * either an open page with the scene image and a tappable button or a locked page with spinning
 * wheel images. Which pages open is decided from app.gScene. Tapping an open page plays a sound,
 * starts SceneActivity with that index and closes the list. Background music in slot 0 of
 * ChuCheKuActivity.media is paused when the screen leaves the foreground and restarted, looping,
 * on return if music is enabled.
 */
package cn.solrelin.game.unblock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.R;
import cn.solrelin.game.unblock.ScrollLayout;

import java.util.Locale;

public class SceneListActivity extends Activity
{
	private ChuCheKuApp app;
	private RotateAnimation rotate;
	
	/**
	 * Display density copied in onCreate; it stays 0 until this activity has been created once.
	 */
	public static float fDensity;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both window requests come before setContentView, which Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        DisplayMetrics dm = new DisplayMetrics();     
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        fDensity = dm.density;
        
        setContentView(R.layout.scenelist);
        
        app = (ChuCheKuApp)this.getApplicationContext();
        
        ScrollLayout scroll = (ScrollLayout) findViewById(R.id.scrollLayout);
        
        // One infinite linear rotation about the view centre, 3 s per turn, shared by every
        // wheel image on the locked pages.
        rotate = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        
        // Always three pages, i from 0 to 2. With gScene 0 only page 0 opens, page 1 shows the
        // not-passed preview and page 2 the locked wheels. With gScene 1 or 2, pages 0 and 1 open
        // and page 2 is locked.
        for(int i=0; i<3; i++)
        {
        	RelativeLayout layout;
        	if(app.gScene==2)
        	{
        		if(i<app.gScene)
        		{
        			// Builds names such as scene01 for i = 1; Locale.US keeps the digits ASCII so
        			// getIdentifier can match the drawable name.
        			String sID = String.format(Locale.US, "%s%02d", "scene", i);
        			int iRes = getResources().getIdentifier(sID, 
        					"drawable", getPackageName());
        			layout = new RelativeLayout(this);
	        		ImageView img = new ImageView(this);
	        		img.setBackgroundResource(iRes);
	        		layout.addView(img);
	        		Button btn = new Button(this);
	        		btn.setBackgroundResource(R.drawable.img_scene_bg);
	        		layout.addView(btn);
	        		// The page index travels as a boxed Integer tag and is read back by mClick.
	        		btn.setTag(i);
	        		btn.setOnClickListener(mClick);
        		}
        		else
        		{
        			LayoutInflater inflater=LayoutInflater.from(this);
        			layout = (RelativeLayout)inflater.inflate(R.layout.nosceneitem, null);
        			layout.findViewById(R.id.imgNoWheel1).startAnimation(rotate);
	        		layout.findViewById(R.id.imgNoWheel2).startAnimation(rotate);
        		}
        	}
        	else
        	{
	        	if(i<app.gScene+1)
	        	{
	        		String sID = String.format(Locale.US, "%s%02d", "scene", i);
	        		int iRes = getResources().getIdentifier(sID, 
	        				"drawable", getPackageName());
	        		layout = new RelativeLayout(this);
	        		ImageView img = new ImageView(this);
	        		img.setBackgroundResource(iRes);
	        		layout.addView(img);
	        		Button btn = new Button(this);
	        		btn.setBackgroundResource(R.drawable.img_scene_bg);
	        		layout.addView(btn);
	        		btn.setTag(i);
	        		btn.setOnClickListener(mClick);
	        	}
	        	else if(i<2)
	        	{
	        		LayoutInflater inflater=LayoutInflater.from(this);
	        		layout = (RelativeLayout)inflater.inflate(R.layout.nopasssceneitem, null);
	        		// Car and boundary art are picked per page, e.g. nopassscene_car01 and
	        		// nopassscene_bound01 for page 1.
	        		String sCarID = String.format(Locale.US, "%s%02d", "nopassscene_car", i);
	        		int iCarRes = getResources().getIdentifier(sCarID, 
	        				"drawable", getPackageName());
	        		String sBoundID = String.format(Locale.US, "%s%02d", "nopassscene_bound", i);
	        		int iBoundRes = getResources().getIdentifier(sBoundID, 
	        				"drawable", getPackageName());
	        		layout.findViewById(R.id.imgSceneCar).setBackgroundResource(iCarRes);
	        		layout.findViewById(R.id.imgSceneBound).setBackgroundResource(iBoundRes);
	        		layout.findViewById(R.id.imgNoPassWheel1).startAnimation(rotate);
	        		layout.findViewById(R.id.imgNoPassWheel2).startAnimation(rotate);
	        	}
	        	else
	        	{
	        		LayoutInflater inflater=LayoutInflater.from(this);
	        		layout = (RelativeLayout)inflater.inflate(R.layout.nosceneitem, null);
	        		layout.findViewById(R.id.imgNoWheel1).startAnimation(rotate);
	        		layout.findViewById(R.id.imgNoWheel2).startAnimation(rotate);
	        	}
        	}
        	
    		scroll.addView(layout);
        }
        
        // Runs after every page is added, so the index from app.gCurScene refers to an existing
        // page.
        scroll.setCurScreen(app.gCurScene);
    }

    private OnClickListener mClick = new OnClickListener()
    {
    	@Override
    	public void onClick(View v)
    	{
        	// The sound in slot 3 plays only when music is on and both the shared array and that
        	// entry exist.
        	if(app.gMusicOn && ChuCheKuActivity.media!=null && ChuCheKuActivity.media[3]!=null)
        	{
        		ChuCheKuActivity.media[3].start();
        	}
    		
        	Intent intent = new Intent(SceneListActivity.this,SceneActivity.class);
        	intent.putExtra("scene",(Integer)v.getTag());
        	intent.putExtra("flag", "scenelist");
        	startActivity(intent);
        	
        	// Finishing removes the list, so it does not stay beneath SceneActivity.
        	finish();
    	}
    };
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// Pauses the looping player in slot 0 whenever this screen leaves the foreground; onResume
    	// starts it again.
    	if(ChuCheKuActivity.media!=null)
    	{
	    	if(ChuCheKuActivity.media[0]!=null && ChuCheKuActivity.media[0].isPlaying())
	    		ChuCheKuActivity.media[0].pause();
    	}
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	if(app.gMusicOn && ChuCheKuActivity.media!=null)
    	{
	    	// A player that is already playing is left alone; otherwise it is started and set to
	    	// loop.
	    	if(ChuCheKuActivity.media[0]!=null && !ChuCheKuActivity.media[0].isPlaying())
	    	{
	    		ChuCheKuActivity.media[0].start();
	    		ChuCheKuActivity.media[0].setLooping(true);
	    	}
    	}
    }
    
}
