/*
 * Robolectric tests of how GameActivity checks for updates and when it shows a banner. Each test
 * builds the activity with open() and then polls for an update dialog with updateDialog(). The
 * update tests start a local UpdateServer on port 18080 with a given status and stop it in
 * finally, so the next round can bind the port and the no-server case finds nothing there.
 */
package cn.solrelin.game.unblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import cn.solrelin.game.unblock.activity.GameActivity;

import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import updateserver.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndBannerTest {

	@Before
	public void setUp() {
		// Paused before each test, so frame callbacks follow the looper clock that TestSupport
		// moves.
		ShadowChoreographer.setPaused(true);
	}

	private static GameActivity open() throws InterruptedException {
		GameActivity act = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The level view is found only after posts from the game's threads have run, so the looper
		// is driven until it appears.
		TestSupport.idleUntil(() -> act.findViewById(R.id.tbLevel) != null);
		return act;
	}

	/** The update dialog the game shows within a second, or null. */
	private static AlertDialog updateDialog() throws InterruptedException {
		// The wait ends on a dialog or after one second, so a test expecting no dialog always
		// spends the full second before reading null.
		long lEnd = System.currentTimeMillis() + 1000;
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || System.currentTimeMillis() > lEnd);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateStatusPicksTheDialogAndYesOpensTheMarket() throws Exception {
		for (String sStatus : new String[] {"1", "2"}) {
			HttpServer server = UpdateServer.start(18080, sStatus, "2.0");
			try {
				GameActivity act = open();
				AlertDialog dialog = updateDialog();
				// Status 1 is an update the player may skip, so the negative button shows; status
				// 2 must be taken, so it is hidden.
				assertEquals(sStatus.equals("1"), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				TestSupport.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
				Intent intent = shadowOf(act).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals(act.getString(R.string.market_url), intent.getDataString());
			} finally {
				server.stop(0);
				// Cleared so the second round cannot read the first round's dialog.
				ShadowAlertDialog.reset();
			}
		}
	}

	@Test
	public void updateTextThatTheParserSplitsIsKeptWhole() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		RssKeywordParser handler = new RssKeywordParser();
		// The &amp; entity lets the parser hand the description over in more than one piece; the
		// handler must join them.
		factory.newSAXParser().parse(new InputSource(new StringReader(
				"<rss><item><status>2</status><description>Faster &amp; smaller</description></item></rss>")), handler);
		assertEquals("2", handler.getUpdateInfo().getStatus());
		assertEquals("Faster & smaller", handler.getUpdateInfo().getDescription());
	}

	@Test
	public void noDialogForStatusZeroNoServerOrNoNetwork() throws Exception {
		HttpServer server = UpdateServer.start(18080, "0", "2.0");
		try {
			open();
			assertNull(updateDialog());
		} finally {
			server.stop(0);
		}
		// With the server stopped, nothing answers the update URL, and the check must end without
		// a dialog.
		open();
		assertNull(updateDialog());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertNull(updateDialog());
	}

	@Test
	public void bannerInEveryLanguageButJapanese() throws InterruptedException {
		ViewGroup adLayout = open().findViewById(R.id.adLayout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		Locale locale = Locale.getDefault();
		try {
			// The default locale is shared across the JVM, so it is restored in finally.
			Locale.setDefault(Locale.JAPANESE);
			GameActivity act = open();
			assertNull(act.findViewById(R.id.adLayout));
			assertEquals(View.VISIBLE, act.findViewById(R.id.tbBest).getVisibility());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
