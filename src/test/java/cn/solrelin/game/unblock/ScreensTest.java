/*
 * Robolectric tests for the main menu, help, garage, scene list and about screens. setUp gives
 * every MediaPlayer a 60-second length. It then fills slots 0 to 3 of the shared
 * ChuCheKuActivity.media array with the tracks these screens play, so screens opened without the
 * loading screen still find their players. event builds a single-pointer touch at the current
 * uptime. Each test drives views by clicks or touches and checks the started intent, the app state
 * and the players.
 */
package cn.solrelin.game.unblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.solrelin.game.unblock.activity.AboutActivity;
import cn.solrelin.game.unblock.activity.ChuCheKuActivity;
import cn.solrelin.game.unblock.activity.GarageActivity;
import cn.solrelin.game.unblock.activity.HelpActivity;
import cn.solrelin.game.unblock.activity.LevelActivity;
import cn.solrelin.game.unblock.activity.SceneActivity;
import cn.solrelin.game.unblock.activity.SceneListActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private ChuCheKuApp app;

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		// Each data source reports 60000 ms and no preparation delay, so create returns a player
		// that can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		// The players the loading screen makes, for the screens opened without it.
		ChuCheKuActivity.media = new MediaPlayer[8];
		int[] raws = {R.raw.bg_main, R.raw.bg_garage, R.raw.bg_end, R.raw.click};
		for (int i = 0; i < raws.length; i++) {
			ChuCheKuActivity.media[i] = MediaPlayer.create(app, raws[i]);
		}
	}

	private static MotionEvent event(int iAction, float fX, float fY) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, iAction, fX, fY, 0);
	}

	@Test
	public void mainMenuOpensEachScreenAndTogglesMusic() throws InterruptedException {
		ChuCheKuActivity act = Robolectric.buildActivity(ChuCheKuActivity.class).setup().get();
		TestSupport.idleUntil(() -> act.findViewById(R.id.btnPlay) != null);
		act.findViewById(R.id.btnPlay).performClick();
		assertEquals(SceneActivity.class.getName(), TestSupport.started(act));
		// Once the game has been played, Play opens the level list for the current scene and theme
		// instead of the map.
		app.gFirstPlay = false;
		app.gCurScene = 1;
		app.gCurTheme = 3;
		act.findViewById(R.id.btnPlay).performClick();
		Intent intent = shadowOf(act).peekNextStartedActivity();
		assertEquals(1, intent.getIntExtra("scene", 0));
		assertEquals(3, intent.getIntExtra("theme", 0));
		assertEquals(LevelActivity.class.getName(), TestSupport.started(act));
		int[] buttons = {R.id.btnGarage, R.id.btnHelp, R.id.btnScene};
		Class<?>[] screens = {GarageActivity.class, HelpActivity.class, SceneListActivity.class};
		// buttons and screens are parallel arrays: each button must start the screen at the same
		// index.
		for (int i = 0; i < buttons.length; i++) {
			act.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), TestSupport.started(act));
		}
		act.findViewById(R.id.btnMore).performClick();
		intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// More opens the app_url string in a view intent.
		assertEquals(act.getString(R.string.app_url), intent.getDataString());

		assertTrue(ChuCheKuActivity.media[0].isPlaying());
		act.findViewById(R.id.btnMusic_main).performClick();
		assertFalse(app.gMusicOn);
		assertFalse(app.getSharedPreferences("chucheku.scr", Context.MODE_PRIVATE).getBoolean("music", true));
		assertFalse(ChuCheKuActivity.media[0].isPlaying());
		// Turning music off also hides the rising note image.
		assertEquals(View.GONE, act.findViewById(R.id.imgMusic1).getVisibility());
		act.findViewById(R.id.btnMusic_main).performClick();
		assertTrue(app.gMusicOn);
		assertTrue(ChuCheKuActivity.media[0].isPlaying());
		// The note thread shows the rising notes again.
		TestSupport.idleUntil(() -> act.findViewById(R.id.imgMusic1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void helpShowsItsPageWithTheGarageTrack() {
		HelpActivity act = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertNotNull(act.findViewById(R.id.scroll));
		// Help plays slot 1, the bg_garage track.
		assertTrue(ChuCheKuActivity.media[1].isPlaying());
	}

	@Test
	public void garageSwipesPicksACarCyclesLightsAndGoesOn() throws InterruptedException {
		app.gScene = 2;
		app.gCurCar = 0;
		app.gFirstPlay = false;
		app.gCurScene = 0;
		app.gLightFlag = 0;
		GarageActivity act = Robolectric.buildActivity(GarageActivity.class,
				new Intent().putExtra("garage", true)).setup().get();
		ViewFlipper flipper = act.findViewById(R.id.flipper);
		assertEquals(ChuCheKuApp.TOTAL_SCENE, flipper.getChildCount());
		assertEquals(ChuCheKuApp.TOTAL_SCENE, ((LinearLayout) act.findViewById(R.id.layoutDot)).getChildCount());
		for (int i = 0; i < 2; i++) {
			// A swipe to the left shows the next car and stops at the last.
			act.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 150));
			act.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 150));
			assertEquals(1, flipper.getCurrentView().getTag());
		}
		act.findViewById(R.id.imgUse).performClick();
		// Use makes the shown car current and saves it under "curcar".
		assertEquals(1, app.gCurCar);
		assertEquals(1, app.getSharedPreferences("chucheku.scr", Context.MODE_PRIVATE).getInt("curcar", 0));
		assertEquals(R.drawable.using, TestSupport.resId(act.findViewById(R.id.imgUse).getBackground()));

		View top = act.findViewById(R.id.imgLightTop);
		View bottom = act.findViewById(R.id.imgLightBottom);
		// Starting from gLightFlag 0, four taps step the lights through top only, bottom only,
		// both, and none.
		int[][] lights = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}, {View.GONE, View.GONE}};
		for (int[] light : lights) {
			// The switch responds to an ACTION_UP on its own, with no DOWN before it.
			act.findViewById(R.id.btnSwitch).dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
			TestSupport.idle();
			assertEquals(light[0], top.getVisibility());
			assertEquals(light[1], bottom.getVisibility());
		}

		act.findViewById(R.id.btnGo).performClick();
		Intent intent = shadowOf(act).peekNextStartedActivity();
		// Go opens the level list with scene 1.
		assertEquals(1, intent.getIntExtra("scene", 0));
		assertEquals(LevelActivity.class.getName(), TestSupport.started(act));
	}

	@Test
	public void sceneListPagesByProgressSwipeAndOpenAScene() throws InterruptedException {
		// With scene 1 reached, the list has three pages, and the last one holds the imgNoWheel1
		// image. It opens on page 1, so the scroll offset equals one page width.
		app.gScene = 1;
		app.gCurScene = 1;
		SceneListActivity act = Robolectric.buildActivity(SceneListActivity.class).setup().get();
		TestSupport.idle();
		ScrollLayout scroll = act.findViewById(R.id.scrollLayout);
		assertEquals(3, scroll.getChildCount());
		assertNotNull(scroll.getChildAt(2).findViewById(R.id.imgNoWheel1));
		int iWidth = scroll.getWidth();
		assertTrue(iWidth > 0);
		assertEquals(iWidth, scroll.getScrollX());

		// A swipe to the right turns back to page 0.
		scroll.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 200));
		// The first MOVE, 50 px from the DOWN, passes the touch slop, so ScrollLayout takes the
		// gesture from the page. Each MOVE scrolls by the finger's travel, and the UP snaps back
		// one page.
		scroll.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 200));
		scroll.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 420, 200));
		scroll.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 420, 200));
		// The snap runs for 400 ms, so after a second of looper time computeScroll places it at
		// its final offset of 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		scroll.computeScroll();
		assertEquals(0, scroll.getScrollX());

		// A tap still reaches the page's button, which opens that scene.
		Button btn = (Button) ((ViewGroup) scroll.getChildAt(0)).getChildAt(1);
		// DOWN and UP at the same point never pass the slop, so ScrollLayout doesn't intercept and
		// the tap reaches the button.
		scroll.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, btn.getLeft() + 5, btn.getTop() + 5));
		scroll.dispatchTouchEvent(event(MotionEvent.ACTION_UP, btn.getLeft() + 5, btn.getTop() + 5));
		TestSupport.idle();
		Intent intent = shadowOf(act).peekNextStartedActivity();
		assertEquals(0, intent.getIntExtra("scene", -1));
		assertEquals("scenelist", intent.getStringExtra("flag"));
		assertEquals(SceneActivity.class.getName(), TestSupport.started(act));
	}

	@Test
	public void aboutScrollsItsTextOverBgEndAndADragMovesIt() throws InterruptedException {
		AboutActivity act = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// About plays slot 2, the bg_end track.
		assertTrue(ChuCheKuActivity.media[2].isPlaying());
		AboutCanvas about = (AboutCanvas) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		TestSupport.surfaceCreatedAndGone(about);
		Thread.sleep(200);
		about.onDraw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		float fY = about.fY;
		// The drag must move the text by exactly the finger's travel: 50 px down adds 50 to fY.
		about.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 100));
		about.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 150));
		assertEquals(fY + 50, about.fY, 0.01);
		about.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 150));
	}
}
