/*
 * Shows a forum module's account screen as two list cards: one with account actions (sign in, sign
 * up, messages, conversations, profile, sign out) and one with forum pages (people, statistics).
 * Once the activity exists, the fragment reads the module id, resolves the ForumSession, hides
 * both cards and starts LoadAccountTask. That task loads the config and, when no user is held,
 * signs in with the stored credentials and loads the user. Its post-execute step builds fresh
 * cards from the session, shows them and rebuilds the options menu. Row clicks start activities
 * keyed by an action string, and sign-out clears the user and the stored credentials before
 * ClearSessionTask signs out in the background.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.forum.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.AppTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.petrol.station.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener, so a query submitted from the action bar opens the forum
 * search for this module.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Read from the fragment arguments and passed as ARG_MODULE_ID to every activity started here
	 * and to the forumManager calls.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;
	/**
	 * Null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	/**
	 * The latest load; refresh starts a new one only when this is null or finished.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Resolved once from moduleId; the card builders, the menu and both tasks read its config and
	 * user.
	 */
	private ForumSession session;

	private CardViewNative accountCard;
	private CardViewNative forumCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		// Kept because the config, forumManager and credentialStore hang off it, and it is also
		// used to start activities.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The theme string picks the layout; any value other than "DARK" gives the light one.
		if (appContext.configManager.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);
		return inflater.inflate(R.layout.forum_account_light, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so a missing argument resolves module
		// 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		session = appContext.forumManager.getModule(moduleId);

		// Looked up through the activity, which works because this fragment's view is attached by
		// now; both cards stay hidden until the first load has built their contents.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// The first load; the cards are filled only in its onPostExecute.
		loadTask = new LoadAccountTask();
		loadTask.execute(new Void[0]);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			// search menu
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search shows only when guests may search or the user is signed in, and only inside
			// MainActivity. Any other host hides it.
			if ((session.isGuestSearchAllowed() == true || session.isSignedIn() == true)
					&& getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				// A ClassCastException here falls outside the inner try and is caught by the outer
				// one.
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// Searchable info comes from the host activity's component, so its manifest
					// entry configures the search view.
					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						SearchableInfo info = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// White icons when white is the contrasting color for the action bar background,
				// black otherwise. Color.parseColor throws on a malformed string, and the outer
				// catch logs that.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem
							.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem
					.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem
							.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem
					.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				// In this branch neither icon is changed, so refresh keeps the icon from the menu
				// resource.
				searchItem.setVisible(false);
			}
		} catch (Exception e) {
			// Any failure here, such as a null session, is logged and leaves the menu as inflated.
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Prevents overlapping loads: a refresh click while a task exists that is not FINISHED
			// does nothing.
			if (loadTask == null
					|| loadTask.status == AppTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute(new Void[0]);
			}
			break;
		}

		// Every item, refresh included, is passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Unlike refresh, this reload does not check whether a load is still running.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute(new Void[0]);
		}
	}

	@Override
	public boolean onClose() {
		// Returning false keeps SearchView's own close behavior.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Typing triggers nothing; only a submit acts.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Started from the application context with the module id and the raw query text.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		// Returning true marks the submit as handled, so SearchView does not also fire its own
		// search intent.
		searchItem.collapseActionView();
		return true;
	}

	/**
	 * Rows are chosen from the session state when init() runs, so a change in sign-in state shows
	 * only after a new card is built, as LoadAccountTask does.
	 */
	public final class AccountCard extends
			CardWithList {

		/**
		 * Rebuilt on each initChildren call.
		 */
		private List<CardWithList.ListObject> cards;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(getContext());
			// The name and avatar are used only when signed in with a non-empty user name.
			// Otherwise avatarUrl stays null, and the header shows the generic title and the
			// bundled avatar.
			if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName)) {
				header.setTitle(session.user.userName);
				header.avatarUrl = session.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// Row order is fixed: sign in, sign up, messages, conversations, profile, sign out.
			// For example, signed in with messages on and conversations off gives Messages,
			// Profile and Sign out.
			cards = new ArrayList<CardWithList.ListObject>();

			if (!session.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.value = null;
				item.label = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}
			// Sign-up needs a loaded config whose flag is exactly the string "1". A null config or
			// any other value hides the row, so a guest then sees only Sign in.
			if (!session.isSignedIn()
					&& session.config != null
					&& session.config.registrationEnabled != null
					&& session.config.registrationEnabled.equals("1"))
			{
				AccountCardItem item = new AccountCardItem(this);
				item.value = null;
				item.label = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}
			// Messages and conversations each need both a signed-in user and their own session
			// flag.
			if (session.isSignedIn()
					&& session
							.isMessageEnabled())
			{
				AccountCardItem item = new AccountCardItem(this);
				item.value = null;
				item.label = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}
			if (session.isSignedIn()
					&& session
							.isConversationEnabled())
			{
				AccountCardItem item = new AccountCardItem(this);
				item.value = null;
				item.label = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}
			if (session.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.value = null;
				item.label = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(item);
			}
			if (session.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.value = null;
				item.label = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			return cards;
		}

		@Override
		public View setupChildView(ListObject cardItem, View view) {
			TextView textViewLabel = (TextView) view
					.findViewById(R.id.row_label);
			TextView textValue = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			AccountCardItem item = (AccountCardItem) cardItem;

			textViewLabel.setText(item.label);
			// Every row built here has a null value, and TextView shows null as empty text.
			textValue.setText(item.value);
			imageView.setImageResource(item.iconRes);
			// Every icon gets the same tint: alpha 200 over RGB 60, 178, 239.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		/**
		 * Both layouts must contain row_label, row_value and icon, because setupChildView(ListObject, View)
		 * looks them up without null checks.
		 */
		@Override
		public int getChildLayoutId() {
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Header whose icon is the user's avatar, or a bundled default, and whose title follows
		 * the theme color.
		 */
		public final class AccountHeaderCard extends CardHeader {
			/**
			 * Set by initCardHeader only for a signed-in user with a name.
			 */
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public void setupInnerViewElements(View view) {
				// Each view is null-checked, so a header layout without an icon or title still
				// binds.
				if (view != null) {
					SimpleDraweeView avatarImage = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (avatarImage != null) {

						try {
							// Without an avatar URL, show the bundled default avatar for the theme
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
									avatarImage.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark))
													.build())
											.setAutoPlayAnimations(false)
											.setOldController(avatarImage.getController())
											.build());
								} else {
									avatarImage.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
													.build())
											.setAutoPlayAnimations(false)
											.setOldController(avatarImage.getController())
											.build());
								}
							} else {
								// Uri.parse on the stored URL. setOldController lets Fresco reuse
								// the previous controller when the header is bound again, and
								// animated images are not auto-played.
								avatarImage.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithSource(Uri.parse(avatarUrl))
												.build())
										.setAutoPlayAnimations(false)
										.setOldController(avatarImage.getController())
										.build());
							}
						} catch (Exception ex) {
							// A failed request build is logged and leaves the image as it was.
							ErrorLogger.log(ex);
						}

					}

					TextView avatarText = (TextView) view
							.findViewById(R.id.card_header_title);
					if (avatarText != null) {
						// mTitle holds whatever setTitle received in initCardHeader.
						avatarText.setText(this.mTitle);

						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							avatarText.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							avatarText.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * A row's label, value text and icon resource, and the action key that the click listener
		 * dispatches on. action must be non-null, and an unknown key does nothing.
		 */
		public final class AccountCardItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountCardItem(Card parent) {
				// Each row installs its own listener, which casts the clicked object back and
				// dispatches on its action string.
				super(parent);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					public void onItemClick(
							ListObject cardItem) {
						AccountCardItem item = (AccountCardItem) cardItem;

						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							appContext.startActivity(intent);
						} else
							if (item.action.equals("CONVERSATION")) {
								Intent intent = new Intent(appContext,
										ForumConversationActivity.class);
								intent.putExtra("ARG_MODULE_ID",
										moduleId);
								appContext.startActivity(intent);
							} else
								if (item.action.equals("SETTINGS")) {
									Intent intent = new Intent(appContext,
											ForumSettingsActivity.class);
									intent.putExtra("ARG_MODULE_ID",
											moduleId);
									appContext.startActivity(intent);
								} else
									if (item.action.equals("PEOPLE")) {
										Intent intent = new Intent(
												appContext,
												ForumPeopleActivity.class);
										intent.putExtra(
												"ARG_MODULE_ID",
												moduleId);
										appContext.startActivity(intent);
									} else
										if (item.action.equals("PROFILE")) {
											// Checks the sign-in state again at click time,
											// because the session can change after the card was
											// built; it passes the current user name and id.
											if (session.isSignedIn()) {
												Intent intent = new Intent(
														appContext,
														ForumProfileActivity.class);
												intent.putExtra(
														"ARG_MODULE_ID",
														moduleId);
												intent.putExtra(
														"ARG_USER_NAME",
														session.user.userName);
												intent.putExtra(
														"ARG_USER_ID",
														session.user.userId);
												appContext.startActivity(intent);
											}
										} else
											if (item.action.equals("SIGNIN")) {
												Intent intent = new Intent(
														appContext,
														ForumSignInActivity.class);
												intent.putExtra(
														"ARG_MODULE_ID",
														moduleId);
												// Started for a result through the host activity, so
												// the result is delivered to the activity's
												// onActivityResult, with request code 3 here and 7
												// for sign-up.
												getActivity()
														.startActivityForResult(
																intent,
																3);
											} else
												if (item.action.equals("SIGNUP")) {
													Intent intent = new Intent(
															appContext,
															ForumSignUpActivity.class);
													intent.putExtra(
															"ARG_MODULE_ID",
															moduleId);
													getActivity()
															.startActivityForResult(
																	intent,
																	7);
												} else
													if (item.action.equals("SIGNOUT")) {
														// Nothing happens until the user confirms; the
														// negative button only dismisses the dialog.
														new AlertDialog.Builder(
																getActivity())
																.setIcon(android.R.drawable.ic_dialog_alert)
																.setMessage(
																		getString(R.string.sign_out_prompt))
																.setPositiveButton(
																		getString(R.string.yes),
																		new DialogInterface.OnClickListener()
																		{
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				// logout
																				session.user = null;
																				// The stored credentials are cleared, so a later
																				// LoadAccountTask reads null for them instead of the
																				// saved ones.
																				appContext.credentialStore
																						.setUserName(session, null);
																				appContext.credentialStore
																						.setPassword(session, null);

																				// The server sign-out runs in the background, but
																				// the refresh below is called right away, not after
																				// it finishes.
																				ClearSessionTask task = new ClearSessionTask();
																				task.execute(new Void[0]);
																				((MainActivity) getActivity())
																						.refresh();
																			}

																		})
																.setNegativeButton(
																		getString(R.string.no),
																		null)
																.show();
													}
					}
				});

			}
		}
	}

	/**
	 * Forum-wide rows, built like AccountCard from the session state at init time.
	 */
	public final class ForumCard extends
			CardWithList {

		private List<CardWithList.ListObject> cards;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumHeaderCard header = new ForumHeaderCard(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			cards = new ArrayList<CardWithList.ListObject>();

			// People needs a loaded config and an unrestricted session, plus either a signed-in
			// user or guestMembersVisible equal to "1". For example, a guest with that flag at "0"
			// sees only Statistics.
			if (session.config != null && !session.isRestricted()
					&& (session.isSignedIn() || (session.config.guestMembersVisible != null
					&& session.config.guestMembersVisible.equals("1")))) {
				ForumCardItem item = new ForumCardItem(this);
				item.value = null;
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(item);
			}

			// The statistics row is added in every state.
			if (true) {
				ForumCardItem item = new ForumCardItem(this);
				item.value = null;
				item.label = getString(R.string.statistics);
				item.action = "STATISTICS";
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cards.add(item);
			}

			return cards;
		}

		@Override
		public View setupChildView(ListObject cardItem, View view) {
			TextView textViewLabel = (TextView) view
					.findViewById(R.id.row_label);
			TextView textValue = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			// Like AccountCard, every value is null and every icon gets the same tint.
			ForumCardItem item = (ForumCardItem) cardItem;

			textViewLabel.setText(item.label);
			textValue.setText(item.value);
			imageView.setImageResource(item.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int getChildLayoutId() {
			// Uses the same row layouts as AccountCard, with the same required view ids.
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Unlike the account header, an empty URL hides the icon instead of showing a default.
		 */
		public final class ForumHeaderCard extends CardHeader {
			public String avatarUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView avatarImage = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (avatarImage != null) {
						// Nothing in this file sets avatarUrl here, so this branch is the one
						// taken for headers built here.
						if (TextUtils.isEmpty(avatarUrl)) {
							avatarImage.setVisibility(View.GONE);
						} else {
							try
							{
								avatarImage.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
										.newBuilderWithSource(Uri.parse(avatarUrl))
										.build())
										.setAutoPlayAnimations(false)
										.setOldController(avatarImage.getController())
										.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView avatarText = (TextView) view
							.findViewById(R.id.card_header_title);
					if (avatarText != null) {
						avatarText.setText(this.mTitle);

						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							avatarText.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							avatarText.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		public final class ForumCardItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumCardItem(Card parent) {
				super(parent);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					public void onItemClick(
							ListObject cardItem) {
						// Only STATISTICS and PEOPLE start anything; any other key does nothing.
						ForumCardItem item = (ForumCardItem) cardItem;

						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							appContext.startActivity(intent);
						} else
							if (item.action.equals("PEOPLE")) {
								Intent intent = new Intent(appContext,
										ForumPeopleActivity.class);
								intent.putExtra("ARG_MODULE_ID",
										moduleId);
								appContext.startActivity(intent);
							}
					}
				});

			}
		}
	}

	/**
	 * Loads the config and the user off the UI thread, then rebuilds both cards. The cards are
	 * rebuilt whether or not loading succeeded, and the Boolean result is not read.
	 */
	private final class LoadAccountTask extends AppTask {

		protected void onPreExecute() {
			// getView() can be null here; the resulting exception is logged and the bar is not
			// shown.
			try {
				((ProgressBar) getView().findViewById(R.id.progress))
						.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		protected Object doInBackground() {

			return loadAccount();
		}

		protected void onPostExecute(Object result) {

			// Skips all UI work once the fragment has been detached while the load ran.
			if (!isAdded())
				return;

			// New card objects are built each time; setCard is used the first time, and
			// replaceCard swaps out the current card after that.
			AccountCard accountCard2 = new AccountCard(appContext);
			accountCard2.init();

			if (accountCard.getCard() == null)
			{
				accountCard.setCard(accountCard2);
			} else
			{
				accountCard.replaceCard(accountCard2);
			}
			accountCard.setVisibility(View.VISIBLE);
			
			ForumCard forumCard2 = new ForumCard(appContext);
			forumCard2.init();

			if (forumCard.getCard() == null)
			{
				forumCard.setCard(forumCard2);
			} else
			{
				forumCard.replaceCard(forumCard2);
			}
			forumCard.setVisibility(View.VISIBLE);

			// The menu was built before the load: build it again, so that the search item follows
			// the loaded config and user.
			getActivity().supportInvalidateOptionsMenu();

			try {
				// Unlike onPreExecute, a null view is checked explicitly here before the fade
				// starts.
				if (getView() != null)
				{
					ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils
							.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The listener hides the bar when the fade ends.
					fadeOut.setAnimationListener(new FadeOutListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		protected void onCancelled() {

		}

		/**
		 * Returns false at the first exception, and the later steps are skipped. For example, a
		 * failing config load means no sign-in and no user load on that run.
		 */
		private Boolean loadAccount() {
			try
			{
				// The config is fetched only while the session has none, so later reloads keep the
				// first one.
				if (session.config == null)
					appContext.forumManager.loadConfig(moduleId);
				
				if (session.user == null)
				{
					// Sign in again with the stored credentials before loading the user
					if (!appContext.forumManager.isSignedIn())
					{
						String userName = appContext.credentialStore.getUserName(session);
						String password = appContext.credentialStore.getPassword(session);

						// Credentials cleared by sign-out come back as null here and are passed on
						// as they are.
						appContext.forumManager.signIn(userName, password);
					}

					appContext.forumManager.loadUser(moduleId);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
			return true;
		}
	}

	/**
	 * A view animation does not change visibility, so without setting GONE at the end the bar
	 * would show again once the fade finishes.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	// Signs out on the forum and clears the manager's session state
	private final class ClearSessionTask extends AppTask {

		/**
		 * Holds the result of signOut.
		 */
		private boolean cleared;

		protected void onPreExecute() {

		}

		protected Object doInBackground() {
			// The cookies and session token are cleared after signOut returns, whatever it
			// returned; if signOut throws, the lines below do not run.
			cleared = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.cookies = null;
			appContext.forumManager.sessionToken = null;
			return null;
		}

		protected void onPostExecute(Object result) {
			try {
				// Only checks that the fragment is still added; no UI is updated after sign-out.
				if (!isAdded())
					return;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}

		protected void onCancelled() {

		}
	}
}
