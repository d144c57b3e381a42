package cn.solrelin.game.unblock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.solrelin.game.unblock.sprite.CarSprite;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: the main looper, touches, and a solver for the board a GameCanvas holds. */
final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper, moving its clock, until the game's threads have posted what a test waits for. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		idleUntil(condition, Duration.ofMillis(10));
	}

	/** The same, moving the clock by the given step each round. */
	static void idleUntil(BooleanSupplier condition, Duration step) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(step);
		}
	}

	/** Runs the main looper for a moment: its messages and, with the clock moved, a frame. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The host's surface callbacks: the view's draw thread starts and is stopped; touches still reach it. */
	static void surfaceCreatedAndGone(SurfaceView view) {
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
			callback.surfaceDestroyed(view.getHolder());
		}
	}

	static void back(Activity act) {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The class of the next activity that act started, taken off its list; null when none. */
	static String started(Activity act) {
		Intent intent = shadowOf(act).peekNextStartedActivity();
		return intent == null ? null : shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** A press at (fX, fY), a move by (fDx, fDy) and a release there, sent to the view's onTouchEvent. */
	static void drag(View view, float fX, float fY, float fDx, float fDy) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fX, fY, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fX + fDx, fY + fDy, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, fX + fDx, fY + fDy, 0));
	}

	/** Drags a car by whole cells along its axis (density 1: a cell is 36 px). */
	static void dragCar(GameCanvas game, CarSprite car, int iCells) {
		float fD = iCells * ChuCheKuApp.WIDTH_GRID;
		drag(game, car._fX + 5, car._fY + 5, car._iDirection == 0 ? fD : 0, car._iDirection == 0 ? 0 : fD);
	}

	static int pos(CarSprite car) {
		return car._iDirection == 0 ? car._iX : car._iY;
	}

	static int cell(CarSprite car, int iPos, int i) {
		return car._iDirection == 0 ? car._iY * 7 + iPos + i : (iPos + i) * 7 + car._iX;
	}

	/**
	 * The fewest moves, each {car index, cells to move}, after which the target car's row is free
	 * from its tail to column 6; null when there is none.
	 */
	static List<int[]> solve(GameCanvas game) {
		List<CarSprite> cars = game.arrCar;
		boolean[] fixed = new boolean[49];
		for (int c : game.arrStop) {
			fixed[c] = true;
		}
		int[] start = new int[cars.size()];
		for (int k = 0; k < start.length; k++) {
			start[k] = pos(cars.get(k));
			for (int i = 0; i < cars.get(k)._iLength; i++) {
				fixed[cell(cars.get(k), start[k], i)] = false;
			}
		}
		Map<String, int[]> from = new HashMap<>();
		Map<String, int[]> move = new HashMap<>();
		ArrayDeque<int[]> queue = new ArrayDeque<>();
		from.put(Arrays.toString(start), null);
		queue.add(start);
		CarSprite target = cars.get(game.iTargetCar);
		while (!queue.isEmpty()) {
			int[] s = queue.poll();
			boolean[] occ = fixed.clone();
			for (int k = 0; k < s.length; k++) {
				for (int i = 0; i < cars.get(k)._iLength; i++) {
					occ[cell(cars.get(k), s[k], i)] = true;
				}
			}
			boolean bFree = true;
			for (int x = s[game.iTargetCar] + target._iLength; x < 7; x++) {
				bFree &= !occ[target._iY * 7 + x];
			}
			if (bFree) {
				List<int[]> moves = new ArrayList<>();
				for (String key = Arrays.toString(s); from.get(key) != null; key = Arrays.toString(from.get(key))) {
					moves.add(0, move.get(key));
				}
				return moves;
			}
			for (int k = 0; k < s.length; k++) {
				CarSprite car = cars.get(k);
				for (int iDir = -1; iDir <= 1; iDir += 2) {
					int iEdge = iDir < 0 ? s[k] - 1 : s[k] + car._iLength;
					for (int d = 1; iEdge >= 0 && iEdge < 7 && !occ[cell(car, iEdge, 0)]; d++, iEdge += iDir) {
						int[] next = s.clone();
						next[k] += iDir * d;
						String sKey = Arrays.toString(next);
						if (!from.containsKey(sKey)) {
							from.put(sKey, s);
							move.put(sKey, new int[] {k, iDir * d});
							queue.add(next);
						}
					}
				}
			}
		}
		return null;
	}
}
