/*
 * Drives MainActivity's account screen end to end against ForumServer. Each test opens the
 * activity, waits for the load, then checks the Account and Forum cards, their menu items and the
 * screens their rows start. Credentials and session fields set before open() decide what the load
 * sees. session() is module 1, the id every started screen must carry.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.petrol.station.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.util.AppTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public final class ForumAccountFragmentTest extends ForumTestCase {

	private MainActivity open() throws InterruptedException {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the forum card is shown and the progress view is gone, so both cards reflect
		// a finished load.
		waitUntil(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.progress).getVisibility() == View.GONE);
		return activity;
	}

	private static CardViewNative account(Activity activity) {
		return (CardViewNative) activity.findViewById(R.id.card_account);
	}

	private static SimpleDraweeView avatar(Activity activity) {
		return (SimpleDraweeView) account(activity).findViewById(R.id.card_header_ico);
	}

	/** Whether the account header asks the image pipeline for this drawable. */
	private static boolean avatarIs(Activity activity, int drawable) {
		// Matches the controller's text; the trailing comma stops a resource URI from matching a
		// longer one that begins with it, e.g. id 12 against id 123.
		return avatar(activity).getController().toString().contains("uri=" + UriUtil.getUriForResourceId(drawable) + ",");
	}

	private static CardViewNative forumCard(Activity activity) {
		return (CardViewNative) activity.findViewById(R.id.card_forum);
	}

	private ForumSession session() {
		return app.forumManager.getForumSession(1);
	}

	private void storeCredentials(String userName, String password) {
		app.credentialStore.setUserName(session(), userName);
		app.credentialStore.setPassword(session(), password);
	}

	private Intent nextStarted(Class<?> screen) {
		// Pops the next started intent and checks its target class and that it names module 1.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	private IntentForResult nextStartedForResult(Activity activity, Class<?> screen, int requestCode) {
		// For-result starts are recorded on the activity with their request code, which
		// MainActivity.onActivityResult matches.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/**
	 * With no stored credentials the load stays signed out: light default avatar, sign-in rows,
	 * and the forum's config stored on the session.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensSignedOutWithAccountAndForumCards() throws Exception {
		MainActivity activity = open();

		assertEquals("Account", title(account(activity)));
		assertTrue(avatarIs(activity, R.drawable.default_avatar_light));
		// The avatar request only names the drawable; this waits until the image has actually been
		// set.
		waitUntil(() -> avatar(activity).getHierarchy().hasImage());
		assertEquals(asList("Sign in", "Sign up"), rows(account(activity), R.id.row_label));
		assertEquals("Forum", title(forumCard(activity)));
		assertEquals(asList("People", "Statistics"), rows(forumCard(activity), R.id.row_label));
		assertEquals("1", session().config.registrationEnabled);
	}

	@Test
	public void loadSignsInAgainWithStoredCredentials() throws Exception {
		// Stored before open, so the first load already signs in with them.
		storeCredentials("alice", "secret");
		MainActivity activity = open();

		assertEquals("alice", title(account(activity)));
		assertEquals(asList("Messages", "Conversations", "Profile", "Sign out"), rows(account(activity), R.id.row_label));
	}

	@Test
	public void refreshItemAndRequest111LoadAgain() throws Exception {
		final MainActivity activity = open();
		// Stored after the first load, so only the reload from the refresh item can pick them up.
		storeCredentials("alice", "secret");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> title(account(activity)).equals("alice"));

		final Object shown = account(activity).getCard();
		// Clearing the user first proves the request-111 reload fetched it again rather than the
		// old value staying.
		session().user = null;
		// Result code 0 is RESULT_CANCELED, so the fragment must reload on request 111 whatever
		// the result.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		// A new card object shows the screen was rebuilt.
		waitUntil(() -> account(activity).getCard() != shown);
		assertEquals("alice", session().user.userName);
	}

	@Test
	public void searchSubmitOpensSearchScreenAndCollapses() throws Exception {
		// The menu is built while the load still waits behind another task, as on a device.
		final CountDownLatch held = new CountDownLatch(1);
		new AppTask() {
			protected Object doInBackground() {
				try {
					// Holds the single task thread, so the account load queued behind it cannot
					// run yet.
					held.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the activity build its menu while the load still waits; the null config then proves
		// the load has not run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(session().config);
		held.countDown();
		waitUntil(() -> session().config != null);
		waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);

		// After the load, the search item must be visible, and both menu icons must be the white
		// ones.
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_refresh_white_24dp,
				shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

		// Expanding first, then setQuery with true submits the query, which must start the search
		// screen and collapse the search view.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("diesel", true);

		assertEquals("diesel", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void signedOutRowsOpenSignInAndSignUpForResult() throws Exception {
		MainActivity activity = open();
		// Request codes 3 and 7 are the ones MainActivity rebuilds on.
		clickRow(account(activity), "Sign in");
		nextStartedForResult(activity, ForumSignInActivity.class, 3);
		clickRow(account(activity), "Sign up");
		nextStartedForResult(activity, ForumSignUpActivity.class, 7);
	}

	@Test
	public void signedInRowsOpenMessagesConversationsAndProfile() throws Exception {
		storeCredentials("alice", "secret");
		MainActivity activity = open();
		clickRow(account(activity), "Messages");
		nextStarted(ForumMessageActivity.class);
		clickRow(account(activity), "Conversations");
		nextStarted(ForumConversationActivity.class);
		clickRow(account(activity), "Profile");
		Intent profile = nextStarted(ForumProfileActivity.class);
		// The profile screen receives the signed-in user's name and the id the forum reported, 1
		// here.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void signInStoresCredentialsAndRebuildsSignedIn() throws Exception {
		final MainActivity activity = open();
		clickRow(account(activity), "Sign in");
		IntentForResult started = nextStartedForResult(activity, ForumSignInActivity.class, 3);

		final ForumSignInActivity signIn = signIn(started.intent, "alice", "secret");
		// The background sign-in finishes the screen; polling runs the main looper until its
		// result arrives.
		waitUntil(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice", app.credentialStore.getUserName(session()));
		assertEquals("secret", app.credentialStore.getPassword(session()));

		// Hands the sign-in result to MainActivity as the system would, which triggers its
		// refresh.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitUntil(() -> title(account(activity)).equals("alice"));
		assertEquals(asList("Messages", "Conversations", "Profile", "Sign out"), rows(account(activity), R.id.row_label));
	}

	@Test
	public void refusedSignInShowsForumMessageAndStays() throws Exception {
		// Started on its own, without MainActivity, since only the sign-in screen's handling is
		// under test.
		Intent intent = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
		final ForumSignInActivity signIn = signIn(intent, "alice", "wrong");
		// Polls until any toast appears, then checks it carries the forum's refusal text and that
		// nothing was stored.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		assertNull(app.credentialStore.getUserName(session()));
	}

	private ForumSignInActivity signIn(Intent intent, String userName, String password) {
		// Builds the screen, fills both fields and clicks sign in; the caller waits for the
		// outcome.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.sign_in).performClick();
		return signIn;
	}

	@Test
	public void signOutAsksThenDropsUserAndRebuildsSignedOut() throws Exception {
		storeCredentials("alice", "secret");
		final MainActivity activity = open();

		clickRow(account(activity), "Sign out");
		// The negative button dismisses the dialog and keeps the user signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("alice", title(account(activity)));

		clickRow(account(activity), "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The card is fetched again on each poll, and it may be missing or hidden while the screen
		// rebuilds.
		waitUntil(() -> account(activity) != null && account(activity).getVisibility() == View.VISIBLE
				&& title(account(activity)).equals("Account"));
		assertEquals(asList("Sign in", "Sign up"), rows(account(activity), R.id.row_label));
		assertNull(app.credentialStore.getUserName(session()));
		assertNull(app.credentialStore.getPassword(session()));
		// Sign-out must also clear the stored credentials and the client's token, so a later load
		// starts signed out.
		assertNull(app.forumManager.sessionToken);
	}

	@Test
	public void forumRowsOpenPeopleAndStatistics() throws Exception {
		MainActivity activity = open();
		clickRow(forumCard(activity), "People");
		nextStarted(ForumPeopleActivity.class);
		clickRow(forumCard(activity), "Statistics");
		nextStarted(ForumStatisticsActivity.class);
	}

	@Test
	public void openedScreensAreDeclaredWithTheirTitles() {
		// Each class is paired with the title the activity must report once built.
		Object[][] screens = { { ForumSignInActivity.class, "Sign in" }, { ForumSignUpActivity.class, "Sign up" },
				{ ForumMessageActivity.class, "Messages" }, { ForumConversationActivity.class, "Conversations" },
				{ ForumProfileActivity.class, "Profile" }, { ForumPeopleActivity.class, "People" },
				{ ForumSearchActivity.class, "Search" }, { ForumSettingsActivity.class, "Settings" } };
		for (Object[] screen : screens) {
			// The unchecked cast is needed because the array holds plain Objects.
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
			assertEquals(screen[1], activity.getTitle().toString());
		}
	}

	@Test
	public void rowsFollowSignInStateAndConfig() throws Exception {
		// registrationEnabled "0" must drop Sign up, and guestMembersVisible "0" must drop People
		// for guests.
		ForumSession.Config config = new ForumSession.Config();
		config.registrationEnabled = "0";
		config.guestMembersVisible = "0";
		session().config = config;
		MainActivity activity = open();
		assertEquals(asList("Sign in"), rows(account(activity), R.id.row_label));
		assertEquals(asList("Statistics"), rows(forumCard(activity), R.id.row_label));

		// With a user set by hand, conversations on and messages left null give Conversations but
		// no Messages; restricted "1" hides People even when signed in.
		config.conversationEnabled = "1";
		config.restricted = "1";
		session().user = new ForumSession.User();
		session().user.userName = "bob";
		activity = open();
		assertEquals(asList("Conversations", "Profile", "Sign out"), rows(account(activity), R.id.row_label));
		assertEquals(asList("Statistics"), rows(forumCard(activity), R.id.row_label));

		// Unrestricted, a signed-in user sees People although guestMembersVisible stays "0".
		config.restricted = "0";
		activity = open();
		assertEquals(asList("People", "Statistics"), rows(forumCard(activity), R.id.row_label));
	}

	@Test
	public void searchHiddenWhenGuestsMayNotSearchAndNobodySignedIn() throws Exception {
		// An empty config leaves guestSearchAllowed off and no user is set, so search must be
		// hidden.
		session().config = new ForumSession.Config();
		MainActivity activity = open();
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void darkThemePicksDarkLayouts() throws Exception {
		// Changed before open(), so the account screen built afterwards must use the dark layouts
		// and the dark default avatar.
		app.configManager.theme.PrimaryBgColor = "DARK";
		MainActivity activity = open();
		assertDarkLayouts(account(activity));
		assertTrue(avatarIs(activity, R.drawable.default_avatar_dark));
	}

	@Test
	public void lightActionBarGetsBlackIcons() throws Exception {
		// #FFEB3B has luminance about 221 by ColorUtils' weights, above 128, so the icons must be
		// black.
		app.configManager.theme.ActionBarBgColor = "#FFEB3B";
		MainActivity activity = open();
		assertEquals(R.drawable.ic_search_black_24dp,
				shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
	}
}
