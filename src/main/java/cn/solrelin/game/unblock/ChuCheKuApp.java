/*
 * Holds the game's settings and progress for the whole process: constants for board size, layout
 * and totals, and public fields that other code reads and changes directly. onCreate loads every
 * field from one private preferences file, using defaults on first run. It also creates a device
 * identifier once and stores it. Changes stay in memory until save is called, which writes them
 * back with a synchronous commit.
 */
package cn.solrelin.game.unblock;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/*
 * 游戏数据保存类：包括如下数据：
 * 游戏达到等级、当前等级设置、场景设置、声音设置、最佳步数、动画设置
*/

public class ChuCheKuApp extends Application {
	public static final int CAR_DIRECTION_X = 0;
	public static final int CAR_DIRECTION_Y = 1;
	
	/**
	 * The board is a 7 by 7 grid; a cell is numbered y * NUM_X + x, so cells run from 0 to 48.
	 */
	public static final int NUM_X = 7;
	public static final int NUM_Y = 7;
	public static final int WIDTH_GRID=36;
	public static final int LAYOUT_MARGIN_LEFT=75;
	public static final int LAYOUT_MARGIN_TOP=50;
	
	public static final int ANIM_NO=0;
	public static final int ANIM_LEVEL=1;
	public static final int ANIM_THEME=2;
	public static final int ANIM_SCENE=3;
	
	/**
	 * Levels per theme; also the stride into the best-step lists, so theme 2, level 4 is entry
	 * 2*21+4 = 46.
	 */
	public static final int TOTAL_LEVEL=21;	
	public static final int TOTAL_THEME=10;	
	public static final int TOTAL_SCENE=2;
	
	private final String PREFER_FILE = "chucheku.scr";	 
	private final String PREFER_LEVEL = "level"; 
	private final String PREFER_THEME = "theme";
	private final String PREFER_SCENE = "scene";
	private final String PREFER_CURLEVEL = "curlevel";
	private final String PREFER_CURTHEME = "curtheme";
	private final String PREFER_CURSCENE = "curscene";
	private final String PREFER_MUSIC = "music";
	private final String PREFER_BEST01 = "best01";	
	private final String PREFER_BEST02 = "best02";	
	private final String PREFER_LIGHT_FLAG = "lightflag";
	private final String PREFER_CURCAR= "curcar";	
	private final String PREFER_FIRSTPLAY= "firstplay";
	private final String PREFER_ANIMATION = "animation";
	/**
	 * Holds the generated device identifier, which only onCreate writes; save leaves it alone.
	 */
	private final String PREFER_PHONE_ID = "phoneid";	 
	
	public int gLevel;
	public int gTheme;
	public int gScene;
	public int gCurLevel;
	public int gCurTheme;
	public int gCurScene;
	public boolean gMusicOn; 
	/**
	 * Comma-separated best step counts, gBest01 for scene 0 and gBest02 for scene 1. The default
	 * "0," splits to a single entry, and the list grows as levels without a record are opened.
	 */
	public String gBest01;	
	public String gBest02;
	public int gLightFlag;
	public int gCurCar;
	public boolean gFirstPlay;
	public int gAnimation;
	public String gPhoneID;

	@Override
	public void onCreate() {
		super.onCreate();
		
		//游戏数据保存在本地preference中,应用程序的入口
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);

		gLevel = pref.getInt(PREFER_LEVEL, 0);
		gTheme = pref.getInt(PREFER_THEME, 0);
		gScene = pref.getInt(PREFER_SCENE, 0);
		gCurLevel = pref.getInt(PREFER_CURLEVEL, 0);
		gCurTheme = pref.getInt(PREFER_CURTHEME, 0);
		gCurScene = pref.getInt(PREFER_CURSCENE, 0);
		gMusicOn = pref.getBoolean(PREFER_MUSIC, true);
		gBest01 = pref.getString(PREFER_BEST01, "0,");				
		gBest02 = pref.getString(PREFER_BEST02, "0,");
		gLightFlag=pref.getInt(PREFER_LIGHT_FLAG, 0);
		gCurCar=pref.getInt(PREFER_CURCAR, 0);
		gFirstPlay= pref.getBoolean(PREFER_FIRSTPLAY, true);
		gAnimation=pref.getInt(PREFER_ANIMATION, 0);
		gPhoneID=pref.getString(PREFER_PHONE_ID, "phoneid");
	    // The literal default marks an identifier that has not been made yet. So it is built only
	    // on the first launch and reused after that.
	    if(gPhoneID.equals("phoneid")){
	    	TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    	final String tmDevice, tmSerial, androidId;
	    	// Concatenating with "" turns a null result into the text "null", so the hashCode
	    	// calls below can always run.
	    	tmDevice = "" + tm.getDeviceId();
	    	tmSerial = "" + tm.getSimSerialNumber();
	    	androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    	// The Android ID hash fills the high 64 bits. The low 64 bits hold the device ID hash
	    	// in the upper half and the SIM serial hash in the lower half. The mask stops a
	    	// negative serial hash such as -1 from sign-extending to all ones and overwriting the
	    	// device bits.
	    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
	    	gPhoneID = deviceUuid.toString();
	    	SharedPreferences.Editor edit = pref.edit();
	    	edit.putString(PREFER_PHONE_ID, gPhoneID);
			edit.commit();
	    }
	}
	
	public void save() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putInt(PREFER_LEVEL, gLevel);
		editor.putInt(PREFER_THEME, gTheme);
		editor.putInt(PREFER_SCENE, gScene);
		editor.putInt(PREFER_CURLEVEL, gCurLevel);
		editor.putInt(PREFER_CURTHEME, gCurTheme);
		editor.putInt(PREFER_CURSCENE, gCurScene);
		editor.putBoolean(PREFER_MUSIC, gMusicOn);
		editor.putString(PREFER_BEST01, gBest01);		
		editor.putString(PREFER_BEST02, gBest02);
		editor.putInt(PREFER_LIGHT_FLAG, gLightFlag);
		editor.putInt(PREFER_CURCAR, gCurCar);
		editor.putBoolean(PREFER_FIRSTPLAY, gFirstPlay);
		editor.putInt(PREFER_ANIMATION, gAnimation);
		// commit writes synchronously on the calling thread, so the values are stored before save
		// returns.
		editor.commit();
	}
}
