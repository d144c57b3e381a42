package cn.solrelin.game.unblock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper until the game's threads have posted what a test waits for. */
final class TestSupport {
	private TestSupport() {
	}

	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
