/*
 * One Robolectric test of app start. The launch activity first shows the loading background while
 * a loader thread creates the players, then swaps in the main menu. The media info provider blocks
 * on a latch, so the loading screen can be checked before loading ends. Releasing the latch lets
 * the menu appear. The test then checks each menu button's tag and click listener, the playing
 * main track, and the saved phone ID.
 */
package cn.solrelin.game.unblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.solrelin.game.unblock.activity.ChuCheKuActivity;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsLoadingThenMainMenuAndSavesPhoneId() throws Exception {
		// Frames run only when a test moves the clock, so the menu's endless animations stay put.
		ShadowChoreographer.setPaused(true);
		CountDownLatch loaded = new CountDownLatch(1);
		// The loader thread waits in its first MediaPlayer.create until the loading screen is seen.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				loaded.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		ChuCheKuActivity act = Robolectric.buildActivity(ChuCheKuActivity.class).setup().get();
		View content = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.loading, TestSupport.resId(content.getBackground()));
		// While loading, the menu has not been inflated.
		assertNull(act.findViewById(R.id.btnPlay));

		loaded.countDown();
		// The main menu is up once its layers are moving.
		TestSupport.idleUntil(() -> act.findViewById(R.id.imgNearGrass1) != null
				&& act.findViewById(R.id.imgNearGrass1).getAnimation() != null);
		int[] buttons = {R.id.btnPlay, R.id.btnGarage, R.id.btnHelp, R.id.btnMore, R.id.btnMusic_main, R.id.btnScene};
		for (int i = 0; i < buttons.length; i++) {
			View btn = act.findViewById(buttons[i]);
			// The menu buttons carry tags 0 to 5 in the order listed.
			assertEquals(i, btn.getTag());
			assertTrue(btn.hasOnClickListeners());
		}
		assertTrue(ChuCheKuActivity.media[0].isPlaying());

		String sPhoneId = act.getSharedPreferences("chucheku.scr", Context.MODE_PRIVATE).getString("phoneid", null);
		// The saved ID must parse as a UUID and print back unchanged, and the app must hold the
		// same value in gPhoneID.
		assertEquals(sPhoneId, UUID.fromString(sPhoneId).toString());
		assertEquals(sPhoneId, ((ChuCheKuApp) act.getApplication()).gPhoneID);
	}
}
