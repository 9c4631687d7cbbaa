/*
 * Drives ForumStatisticsActivity under Robolectric against a local forum and checks the statistics
 * card, the empty view, toasts and reloads. Each test opens the activity through open(), which
 * waits for the progress view to hide, then reads the card's rows by their label and value views.
 * forumAnswers swaps the forum for a server on the same port that gives one fixed JSON body to
 * every call, and stopOther shuts that server after each test.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.petrol.station.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ForumStatisticsFragmentTest extends ForumTestCase {

	private HttpServer other;

	/**
	 * Creates, starts and resumes the activity for module 1 and returns only once the progress
	 * view has gone GONE, so callers assert on the views left after the load has ended.
	 */
	private ForumStatisticsActivity open() throws InterruptedException {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent)
				.setup().get();
		waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
		return activity;
	}

	private static CardViewNative card(ForumStatisticsActivity activity) {
		return (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
	}

	private static int emptyView(ForumStatisticsActivity activity) {
		return activity.findViewById(R.id.empty).getVisibility();
	}

	/** Puts a forum that answers every call with the given body in the stand-in's place. */
	private void forumAnswers(final String body) throws Exception {
		// The forum is stopped and any earlier replacement is shut before binding, because the new
		// server takes the same loopback port and could not bind while either still holds it.
		stopForum();
		forum = null;
		if (other != null)
			other.stop(0);
		other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		other.createContext("/", exchange -> {
			// The length is given in bytes rather than characters, so a body with non-ASCII text
			// still matches its Content-Length.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		other.start();
	}

	@After
	public void stopOther() {
		if (other != null)
			other.stop(0);
	}

	@Test
	public void showsForumFiguresInOrder() throws Exception {
		ForumStatisticsActivity activity = open();

		assertEquals("Statistics", activity.getTitle().toString());
		assertEquals("Statistics", title(card(activity)));
		assertEquals(asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
				rows(card(activity), R.id.row_label));
		assertEquals(asList("2", "5", "3", "2", "1", "1"), rows(card(activity), R.id.row_value));
		assertEquals(View.GONE, emptyView(activity));
	}

	@Test
	public void darkThemePicksDarkLayouts() throws Exception {
		// Set before open(), so the setting is already in place when the activity first loads.
		app.configManager.appConfig.PrimaryBgColor = "DARK";
		ForumStatisticsActivity activity = open();
		assertDarkLayouts(card(activity));
	}

	@Test
	public void failedOrEmptyLoadShowsEmptyViewAndForumMessage() throws Exception {
		// Three cases in turn: no server at all, a success whose data holds only a null figure,
		// and a failure with a message. Only the last gives a toast, and that toast carries the
		// server's message.
		stopForum();
		assertEquals(View.VISIBLE, emptyView(open()));
		assertNull(ShadowToast.getTextOfLatestToast());

		forumAnswers("{\"success\":true,\"data\":{\"totalThreads\":null}}");
		assertEquals(View.VISIBLE, emptyView(open()));
		assertNull(ShadowToast.getTextOfLatestToast());

		forumAnswers("{\"success\":false,\"message\":\"Statistics are closed.\"}");
		ForumStatisticsActivity activity = open();
		assertEquals(View.VISIBLE, emptyView(activity));
		assertEquals(View.GONE, card(activity).getVisibility());
		assertEquals("Statistics are closed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longValueIsShortenedAndTapShowsItWhole() throws Exception {
		// Only these two figures are present, so only their two rows appear; the 17-digit post
		// count is cut to end in an ellipsis, while 1,234 shows in full.
		forumAnswers("{\"success\":true,\"data\":{\"totalPosts\":12345678901234567,\"guestOnline\":1234}}");
		ForumStatisticsActivity activity = open();

		assertEquals(asList("Posts", "Guests online"), rows(card(activity), R.id.row_label));
		assertEquals(asList("12,345,678,901,234,...", "1,234"), rows(card(activity), R.id.row_value));
		clickRow(card(activity), "Posts");
		assertEquals("12,345,678,901,234,567", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshItemAndRequest111LoadAgain() throws Exception {
		// The first load fails with the forum down. After that, the refresh menu item and a result
		// for request 111 handed to the fragment each start a new load; the first of these
		// succeeds and the second fails.
		stopForum();
		final ForumStatisticsActivity activity = open();
		assertEquals(View.VISIBLE, emptyView(activity));
		assertEquals(R.drawable.ic_refresh_white_24dp,
				shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

		startForum();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> card(activity).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, emptyView(activity));

		stopForum();
		// The call passes result code 0 and a null intent, so the reload checked here does not
		// depend on a successful result.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		waitUntil(() -> emptyView(activity) == View.VISIBLE);
		assertEquals(View.GONE, card(activity).getVisibility());
	}
}
