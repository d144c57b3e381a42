/*
 * Robolectric tests that play the game screen through whole levels. open sets the app's reached
 * and current scene, theme and level and the saved best strings, builds GameActivity, and waits
 * for its level label. It then takes the canvas surface through creation and teardown, so the
 * tests draw each frame themselves. pass feeds the solver's moves to the drag helper, then draws
 * frames until the caller's condition holds. The tests cover a blocked drag, undo, reset, the
 * music toggle, passing the last level of a theme and of a scene, and a sweep that loads every
 * level.
 */
package cn.solrelin.game.unblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solrelin.game.unblock.activity.AboutActivity;
import cn.solrelin.game.unblock.activity.GameActivity;
import cn.solrelin.game.unblock.activity.GarageActivity;
import cn.solrelin.game.unblock.activity.LevelActivity;
import cn.solrelin.game.unblock.activity.SceneActivity;
import cn.solrelin.game.unblock.sprite.CarSprite;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ChuCheKuApp app;

	@Before
	public void setUp() {
		// With the choreographer paused, frame callbacks run only when a test moves the clock, so
		// view animations don't race the assertions.
		ShadowChoreographer.setPaused(true);
		app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
	}

	/** Opens the game at a level that is also the furthest reached, its surface made and gone. */
	private GameActivity open(int iScene, int iTheme, int iLevel) throws InterruptedException {
		app.gScene = app.gCurScene = iScene;
		app.gTheme = app.gCurTheme = iTheme;
		app.gLevel = app.gCurLevel = iLevel;
		// Levels are reached in order, so each one before this has its best kept.
		String sBest = "9,".repeat(iTheme * ChuCheKuApp.TOTAL_LEVEL + iLevel) + "0,";
		// In scene 0 the saved best string is sBest, and scene 1 starts at "0,". When scene 1 is
		// opened, scene 0 gets a fixed 210 entries of "9,". For theme 0 level 0, sBest is just
		// "0,".
		app.gBest01 = iScene == 0 ? sBest : "9,".repeat(210);
		app.gBest02 = iScene == 0 ? "0," : sBest;
		GameActivity act = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The label may not be filled in right after setup, so the looper is run until it has
		// text.
		TestSupport.idleUntil(() -> act.findViewById(R.id.tbLevel) != null && !text(act, R.id.tbLevel).isEmpty());
		GameCanvas game = canvas(act);
		// Once the surface has been created and torn down, later frames come only from the test's
		// own onDraw calls.
		TestSupport.surfaceCreatedAndGone(game);
		return act;
	}

	private static GameCanvas canvas(GameActivity act) {
		// The game canvas is the content view, so it is the first child of android.R.id.content.
		return (GameCanvas) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(GameActivity act, int iId) {
		return ((TextView) act.findViewById(iId)).getText().toString();
	}

	/** Plays the shortest solution by drags, then draws frames until the exit run has led on. */
	private static void pass(GameActivity act, BooleanSupplier ledOn) throws InterruptedException {
		GameCanvas game = canvas(act);
		// Each move gives an index into arrCar and the cell count that dragCar takes.
		for (int[] move : TestSupport.solve(game)) {
			TestSupport.dragCar(game, game.arrCar.get(move[0]), move[1]);
		}
		assertTrue(game.bPass);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		// The drawing happens inside the polled condition, so each poll moves the exit run on by
		// one frame before the check.
		TestSupport.idleUntil(() -> {
			game.onDraw(canvas);
			return ledOn.getAsBoolean();
		});
	}

	@Test
	public void playSlidesToBlockerCountsUndoesAndPasses() throws InterruptedException {
		GameActivity act = open(0, 0, 0);
		GameCanvas game = canvas(act);
		assertEquals("1-1-1", text(act, R.id.tbLevel));
		assertEquals("Best: ~~", text(act, R.id.tbBest));

		// A car with free cells and then a blocker ahead, dragged two cells past the blocker.
		CarSprite car = null;
		int iFree = 0;
		// For each car, iEdge is the first cell past its front along its axis. iFree counts the
		// empty cells ahead until it meets a cell in arrStop or the board edge at 7. A car is
		// chosen only if at least one cell is free and the scan stopped at a blocker, not at the
		// edge.
		for (CarSprite c : game.arrCar) {
			int iEdge = TestSupport.pos(c) + c._iLength;
			for (iFree = 0; iEdge + iFree < 7; iFree++) {
				if (game.arrStop.contains(TestSupport.cell(c, iEdge + iFree, 0))) {
					break;
				}
			}
			if (iFree > 0 && iEdge + iFree < 7) {
				car = c;
				break;
			}
		}
		assertNotNull(car);
		int iStart = TestSupport.pos(car);
		TestSupport.dragCar(game, car, iFree + 2);
		// The car must stop flush against the blocker, exactly iFree cells from where it started.
		assertEquals(iStart + iFree, TestSupport.pos(car));
		TestSupport.idleUntil(() -> text(act, R.id.tbStep).equals("Step: 1"));
		// After a move, no cell may appear twice in arrStop.
		assertEquals(new HashSet<>(game.arrStop).size(), game.arrStop.size());

		act.findViewById(R.id.btnUndo).performClick();
		TestSupport.idleUntil(() -> text(act, R.id.tbStep).equals("Step: 0"));
		assertEquals(iStart, TestSupport.pos(car));

		// The solution length is taken before passing, because the saved best must begin with it.
		List<int[]> moves = TestSupport.solve(game);
		pass(act, () -> app.gCurLevel == 1);
		// gBest01 must start with the move count, followed by "0," for the newly reached level.
		assertTrue(app.gBest01.startsWith(moves.size() + ",0,"));
		assertEquals(1, app.gLevel);
		// The reached level is also saved under the key "level".
		assertEquals(1, app.getSharedPreferences("chucheku.scr", Context.MODE_PRIVATE).getInt("level", 0));
		assertEquals("1-1-2", text(act, R.id.tbLevel));
		// After the pass, the canvas has already loaded level 1 and cleared its pass flag.
		assertFalse(game.bPass);

		// Back leads to the level list of this scene and theme.
		TestSupport.back(act);
		assertEquals(LevelActivity.class.getName(), TestSupport.started(act));

		// Under a locale whose digits are not ASCII, a level still finds its data and art.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("ar", "EG"));
			assertEquals("1-1-2", text(open(0, 0, 1), R.id.tbLevel));
		} finally {
			// The default locale is restored in finally, so a failure here can't leak the other
			// locale into later tests.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void menuPanelMusicToggleAndReset() throws InterruptedException {
		GameActivity act = open(0, 0, 0);
		GameCanvas game = canvas(act);
		// The click shows the panel at once, while it is still sliding in.
		act.findViewById(R.id.btnAll).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.layoutBtn).getVisibility());
		// Buttons wait for the panel to finish sliding in.
		TestSupport.idleUntil(() -> act.findViewById(R.id.layoutBtn).getAnimation().hasEnded());
		act.findViewById(R.id.btnMusic).performClick();
		assertFalse(app.gMusicOn);
		assertFalse(app.getSharedPreferences("chucheku.scr", Context.MODE_PRIVATE).getBoolean("music", true));
		act.findViewById(R.id.btnMusic).performClick();
		assertTrue(app.gMusicOn);

		// Only the first solver move is played, so the board stays unsolved and reset has one step
		// to undo.
		int[] move = TestSupport.solve(game).get(0);
		CarSprite car = game.arrCar.get(move[0]);
		int iStart = TestSupport.pos(car);
		TestSupport.dragCar(game, car, move[1]);
		assertEquals(1, game.iStep);
		act.findViewById(R.id.btnReset).performClick();
		assertEquals(0, game.iStep);
		assertEquals(iStart, TestSupport.pos(game.arrCar.get(move[0])));
	}

	@Test
	public void lastLevelsLeadToSceneMapGarageDialogAndAbout() throws InterruptedException {
		// Passing level 20 of theme 0 must open the scene map, set gAnimation to 1 and raise the
		// reached theme to 1.
		GameActivity act = open(0, 0, 20);
		pass(act, () -> shadowOf(act).peekNextStartedActivity() != null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, app.gAnimation);
		assertEquals(1, app.gTheme);

		// For each dialog button, passing theme 9 level 20 of scene 0 raises the reached scene to
		// 1 and shows a dialog. Yes opens the garage with the garage extra set to true, and No
		// returns to the map.
		for (int iButton : new int[] {R.id.btnYse, R.id.btnNo}) {
			// gAnimation is set back to 0 each time, because the earlier pass set it to 1.
			app.gAnimation = 0;
			GameActivity last = open(0, 9, 20);
			pass(last, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertEquals(1, app.gScene);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(iButton).performClick();
			next = shadowOf(last).getNextStartedActivity();
			assertEquals(iButton == R.id.btnYse ? GarageActivity.class.getName() : SceneActivity.class.getName(),
					next.getComponent().getClassName());
			assertEquals(iButton == R.id.btnYse, next.getBooleanExtra("garage", false));
			// The dialog record is cleared so the next run's wait sees only its own dialog.
			ShadowDialog.reset();
		}

		// Passing the last level of scene 1 opens the about screen and raises the reached scene to
		// 2.
		GameActivity end = open(1, 9, 20);
		pass(end, () -> shadowOf(end).peekNextStartedActivity() != null);
		assertEquals(AboutActivity.class.getName(), TestSupport.started(end));
		assertEquals(2, app.gScene);
	}

	@Test
	public void everyLevelLoadsAsAWellFormedUnsolvedSolvableBoard() throws InterruptedException {
		GameActivity act = open(0, 0, 0);
		GameCanvas game = canvas(act);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		for (int iScene = 0; iScene < ChuCheKuApp.TOTAL_SCENE; iScene++) {
			for (int iTheme = 0; iTheme < ChuCheKuApp.TOTAL_THEME; iTheme++) {
				for (int iLevel = 0; iLevel < ChuCheKuApp.TOTAL_LEVEL; iLevel++) {
					app.gCurScene = iScene;
					app.gCurTheme = iTheme;
					app.gCurLevel = iLevel;
					// initGame reloads the board from the current scene, theme and level on the
					// same canvas, so no new activity is needed per level.
					game.initGame();
					// Each load picks another street, which must be one of street00..26.
					game.onDraw(canvas);
					String sLevel = iScene + "-" + iTheme + "-" + iLevel;
					Set<Integer> cells = new HashSet<>(game.arrStop);
					assertEquals(sLevel, game.arrStop.size(), cells.size());
					for (CarSprite car : game.arrCar) {
						assertTrue(sLevel, car._iX >= 0 && car._iY >= 0 && TestSupport.pos(car) + car._iLength <= 7);
					}
					// The target car must sit on row 2.
					assertEquals(sLevel, 2, game.arrCar.get(game.iTargetCar)._iY);
					List<int[]> moves = TestSupport.solve(game);
					// The solver must find at least one move, so no level loads already solved.
					assertTrue(sLevel, moves != null && !moves.isEmpty());
				}
			}
		}
	}
}
