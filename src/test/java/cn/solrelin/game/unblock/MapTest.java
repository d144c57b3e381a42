/*
 * Robolectric tests for the scene map and the level list. openMap passes the scene and flag extras
 * to SceneActivity, waits for that scene's layout, then takes the SceneCanvas surface through
 * creation and teardown. After that, drawUntil moves the map on by calling onDraw in bursts of
 * twenty frames between looper checks. shown counts the visible views among a set of ids. The
 * tests use it to check which houses and Go buttons the map shows for the app's reached and
 * current theme.
 */
package cn.solrelin.game.unblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.solrelin.game.unblock.activity.GameActivity;
import cn.solrelin.game.unblock.activity.LevelActivity;
import cn.solrelin.game.unblock.activity.SceneActivity;
import cn.solrelin.game.unblock.activity.SceneListActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * These are scene 0's ten house images and Go buttons, and the tests match index i to theme i.
	 */
	private static final int[] HOUSES_01 = {R.id.imgHouse_01_01, R.id.imgHouse_01_02, R.id.imgHouse_01_03, R.id.imgHouse_01_04,
			R.id.imgHouse_01_05, R.id.imgHouse_01_06, R.id.imgHouse_01_07, R.id.imgHouse_01_08, R.id.imgHouse_01_09, R.id.imgHouse_01_10};
	private static final int[] GO_01 = {R.id.btnGo_01_01, R.id.btnGo_01_02, R.id.btnGo_01_03, R.id.btnGo_01_04, R.id.btnGo_01_05,
			R.id.btnGo_01_06, R.id.btnGo_01_07, R.id.btnGo_01_08, R.id.btnGo_01_09, R.id.btnGo_01_10};
	private ChuCheKuApp app;

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
		app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
	}

	/** Opens the map of a scene, its surface made and its draw thread stopped, as the host would. */
	private SceneActivity openMap(int iScene, String sFlag) throws InterruptedException {
		Intent intent = new Intent().putExtra("scene", iScene).putExtra("flag", sFlag);
		SceneActivity act = Robolectric.buildActivity(SceneActivity.class, intent).setup().get();
		// Scenes 0 and 1 inflate different layouts, so the wait looks for the matching root.
		TestSupport.idleUntil(() -> act.findViewById(iScene == 0 ? R.id.layoutScene00 : R.id.layoutScene01) != null);
		SceneCanvas map = map(act);
		TestSupport.surfaceCreatedAndGone(map);
		return act;
	}

	private static SceneCanvas map(SceneActivity act) {
		return (SceneCanvas) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the map's frames, as its thread does, until the condition holds. */
	private static void drawUntil(SceneActivity act, BooleanSupplier condition) throws InterruptedException {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		TestSupport.idleUntil(() -> {
			// Twenty frames are drawn per poll, so long car drives finish in fewer looper checks.
			for (int i = 0; i < 20; i++) {
				map(act).onDraw(canvas);
			}
			return condition.getAsBoolean();
		}, Duration.ofMillis(50));
	}

	private static int shown(SceneActivity act, int[] ids) {
		int iCount = 0;
		for (int id : ids) {
			iCount += act.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return iCount;
	}

	@Test
	public void sceneMapShowsReachedHousesMovesTheCarAndLeadsOn() throws InterruptedException {
		// With scene 1 theme 3 reached, scene 0 counts as complete, and current theme 2 decides
		// which Go button shows. gAnimation 0 means no new road is revealed.
		app.gScene = 1;
		app.gTheme = 3;
		app.gCurScene = 0;
		app.gCurTheme = 2;
		app.gAnimation = 0;
		SceneActivity act = openMap(0, "scenelist");
		SceneCanvas map = map(act);
		// Scene 0 is done, so all its houses stand; only the current theme's Go is shown.
		assertEquals(10, shown(act, HOUSES_01));
		assertEquals(1, shown(act, GO_01));
		assertEquals(View.VISIBLE, act.findViewById(GO_01[2]).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnNext_01).getVisibility());

		// Tapping house 5 makes it current and sends the car there.
		long t = SystemClock.uptimeMillis();
		// The DOWN lands 10 px inside the root of house index 4, taken from arrHouseRootX and
		// arrHouseRootY.
		map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.arrHouseRootX[4] + 10, map.arrHouseRootY[4] + 10, 0));
		assertEquals(4, act.iCurTheme);
		assertEquals(1, map.arrHouseRoot.get(4)._iType);
		// Go visibility changes on the main looper, so the looper is drained before it is read.
		TestSupport.idle();
		assertEquals(View.VISIBLE, act.findViewById(GO_01[4]).getVisibility());
		assertEquals(1, shown(act, GO_01));
		act.findViewById(GO_01[4]).performClick();
		TestSupport.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("theme", 0));
		// The flag "scene" tells the level list it was opened from the map, which is where Back
		// leads at the end of the next test.
		assertEquals("scene", intent.getStringExtra("flag"));

		// The next arrow drives the car to the path's end, then opens scene 1 with the flag kept.
		SceneActivity next = openMap(0, "scenelist");
		next.findViewById(R.id.btnNext_01).performClick();
		// The scene switch starts only after the car has been drawn to the path's end, so frames
		// are drawn until an activity is started.
		drawUntil(next, () -> shadowOf(next).peekNextStartedActivity() != null);
		intent = shadowOf(next).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("scene", 0));
		// The "scenelist" flag passes to the next map unchanged.
		assertEquals("scenelist", intent.getStringExtra("flag"));

		// Scene 1's back arrow drives the car to the path's start and opens scene 0.
		SceneActivity last = openMap(1, "scenelist");
		last.findViewById(R.id.btnLast_02).performClick();
		drawUntil(last, () -> shadowOf(last).peekNextStartedActivity() != null);
		assertEquals(0, shadowOf(last).getNextStartedActivity().getIntExtra("scene", -1));

		// Back goes to the scene list when the map was opened from it.
		SceneActivity back = openMap(1, "scenelist");
		TestSupport.back(back);
		TestSupport.idleUntil(() -> shadowOf(back).peekNextStartedActivity() != null);
		assertEquals(SceneListActivity.class.getName(), TestSupport.started(back));
	}

	@Test
	public void newThemeOpensItsRoadAndHouse() throws InterruptedException {
		// The reached theme is 2 and the current theme is 1, with gAnimation set. The map first
		// shows only the two older houses and no Go, and it clears gAnimation at once.
		app.gScene = 0;
		app.gTheme = 2;
		app.gCurScene = 0;
		app.gCurTheme = 1;
		app.gAnimation = 1;
		SceneActivity act = openMap(0, null);
		SceneCanvas map = map(act);
		assertEquals(2, map.arrHouseRoot.size());
		assertEquals(2, shown(act, HOUSES_01));
		assertEquals(0, shown(act, GO_01));
		assertEquals(0, app.gAnimation);
		// The road reveal, then the house opening, then the car on to it with its root and Go.
		drawUntil(act, () -> map.arrHouseRoot.size() == 3);
		// Once the third root is added, the car has arrived: theme 2 is current, and its house and
		// Go are shown.
		assertEquals(2, act.iCurTheme);
		assertEquals(3, shown(act, HOUSES_01));
		assertEquals(View.VISIBLE, act.findViewById(GO_01[2]).getVisibility());
	}

	@Test
	@Config(qualifiers = "+hdpi")
	public void levelListLocksLevelsPastTheReachedOneAndOpensAGame() throws InterruptedException {
		// The reached level is 5 and the current level is 3 in theme 2, with gFirstPlay set, so
		// the current level is not marked yet.
		app.gScene = 0;
		app.gTheme = 2;
		app.gLevel = 5;
		app.gCurScene = 0;
		app.gCurTheme = 2;
		app.gCurLevel = 3;
		app.gFirstPlay = true;
		Intent intent = new Intent().putExtra("scene", 0).putExtra("theme", 2).putExtra("flag", "scene");
		LevelActivity act = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
		ViewGroup levels = act.findViewById(R.id.scrollLayout);
		assertEquals("3", ((TextView) act.findViewById(R.id.tvTheme)).getText().toString());
		for (int i = 0; i < ChuCheKuApp.TOTAL_LEVEL; i++) {
			Button btn = levels.findViewWithTag(i);
			// Tags 0 to 5, up to the reached level, are clickable and labelled 1 to 6. Later tags
			// are blank and have no listener.
			assertEquals("level " + i, i <= 5, btn.hasOnClickListeners());
			assertEquals(i <= 5 ? String.valueOf(i + 1) : "", btn.getText().toString());
		}
		// resId reads back which drawable a background came from. The +hdpi qualifier gives a
		// density of 1.5, so the 18 sp label below measures 27 px.
		assertEquals(R.drawable.btn_nopass, TestSupport.resId(levels.findViewWithTag(6).getBackground()));
		// Labels are 18 sp, scaled once by the density.
		assertEquals(18 * 1.5f, ((Button) levels.findViewWithTag(0)).getTextSize(), 0.01f);
		assertEquals(R.drawable.btn_level_bg, TestSupport.resId(levels.findViewWithTag(3).getBackground()));

		// Once played, the current level is marked; an earlier theme has all levels open.
		app.gFirstPlay = false;
		// The list is rebuilt so the cleared gFirstPlay takes effect.
		act = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
		levels = act.findViewById(R.id.scrollLayout);
		assertEquals(R.drawable.btn_level_passing_bg, TestSupport.resId(levels.findViewWithTag(3).getBackground()));
		// Theme 1 comes before the reached theme 2, so even its tag 20 has a listener.
		LevelActivity earlier = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("theme", 1)).setup().get();
		assertTrue(((ViewGroup) earlier.findViewById(R.id.scrollLayout)).findViewWithTag(20).hasOnClickListeners());

		// gFirstPlay is set again so the test can check that a level click clears it.
		app.gFirstPlay = true;
		levels.findViewWithTag(4).performClick();
		assertEquals(4, app.gCurLevel);
		assertEquals(2, app.gCurTheme);
		assertFalse(app.gFirstPlay);
		assertEquals(GameActivity.class.getName(), TestSupport.started(act));

		// Back from a list opened with the flag "scene" returns to the map.
		LevelActivity fromMap = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
		TestSupport.back(fromMap);
		assertEquals(SceneActivity.class.getName(), TestSupport.started(fromMap));
	}
}
