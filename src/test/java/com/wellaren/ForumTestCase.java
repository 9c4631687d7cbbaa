/*
 * Base for the Robolectric tests: it starts ForumServer on the configured forum URL's port before
 * each test and stops it after. Helpers drive the main looper while background tasks finish. They
 * also read cards, whose child 0 is the header and whose later children are rows.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.petrol.station.R;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import forum.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the forum stand-in at the settings' address for each test, and reads the cards. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {

	protected ApplicationContext app;
	protected int port;
	protected ForumServer forum;

	@Before
	public void startForum() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// URI.getPort gives -1 when the URL names no port, so ForumUrl must name one explicitly.
		port = URI.create(app.configManager.appConfig.ForumUrl).getPort();
		forum = ForumServer.start(port, "stubs/server/forum/forum.properties");
	}

	@After
	public void stopForum() {
		// Null when start threw, so teardown does not add a second failure.
		if (forum != null)
			forum.stop();
	}

	/** Runs the main looper, its clock moving on, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock limit of 10 s. Each pass advances the looper clock 50 ms, running queued
		// posts such as AppTask results, then sleeps 10 ms so the worker thread can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The card's screen, header and first row are in the dark layouts' colours. */
	protected static void assertDarkLayouts(CardViewNative card) {
		// The card's grandparent is taken as the screen, whose background must be a plain
		// ColorDrawable.
		View screen = (View) card.getParent().getParent();
		assertEquals(0xFF212121, ((ColorDrawable) screen.getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((TextView) card.getChildAt(1).findViewById(R.id.row_label)).getCurrentTextColor());
	}

	protected static String title(CardViewNative card) {
		return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
	}

	/** The labels of the card's rows, or their values. */
	protected static List<String> rows(CardViewNative card, int textId) {
		List<String> texts = new ArrayList<String>();
		// Index 0 is the header, so rows start at 1.
		for (int i = 1; i < card.getChildCount(); i++)
			texts.add(((TextView) card.getChildAt(i).findViewById(textId)).getText().toString());
		return texts;
	}

	protected static void clickRow(CardViewNative card, String label) {
		for (int i = 1; i < card.getChildCount(); i++) {
			View row = card.getChildAt(i);
			if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label))
				row.performClick();
		}
		// Idling runs what the click posted, such as started activities or shown dialogs, before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
