/*
 * Shows a forum module's statistics in a single list card. When the activity is created, the
 * fragment reads the module id from its arguments, looks up that module's session and starts a
 * StatisticsLoadTask. The refresh menu item and a result for request code 111 start further loads.
 * The task fetches statistics off the main thread, turns each count that is present into a
 * labelled, number-formatted row, and builds a StatisticsCard from those rows, or shows the empty
 * view instead. The screen, row layouts and header title colour all follow the app's
 * PrimaryBgColor setting.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsItem;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.remote.ForumRepository;
import com.wellaren.util.AppTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.petrol.station.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

    /**
     * Application context cast to ApplicationContext, giving access to configManager and
     * forumManager; it is set in onCreate, which runs before the other lifecycle methods here use
     * it.
     */
    protected ApplicationContext context;
    /**
     * Forum module id read from the "ARG_MODULE_ID" argument and passed to every forumManager
     * call.
     */
    protected long moduleId;
    /**
     * Session looked up once in onActivityCreated; the load task checks its statistics field to
     * decide whether the session must be initialised before fetching.
     */
    private ForumSession moduleSettings;
    /**
     * Most recently started load; the refresh item checks its status so that a new load waits for
     * this one to finish.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Kept across loads so that later results replace the card it holds rather than adding
     * another.
     */
    private CardViewNative statisticsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);

        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Hides the progress bar only once the fade-out ends, since setting GONE earlier would cut the
     * animation short.
     */
    final class HideOnAnimationEnd implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideOnAnimationEnd(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // Exactly "DARK" selects the dark layout; any other value gives the light one.
        if (context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
            // Inflated without a parent; the fragment framework attaches the returned view itself.
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_statistics_light, null);
        }

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The card and empty view are found through the activity, which holds the fragment's view
        // only after onCreateView has returned. Both start hidden so that neither shows before the
        // first result arrives.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        moduleSettings = context.forumManager.getForumSession(moduleId);

        // Cards
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new StatisticsLoadTask();
        // The first load starts as soon as the views it fills are known.
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem miRefresh;

            miRefresh = menu.findItem(R.id.menu_refresh);
            // The contrast colour of the action bar background picks the icon. If the colour
            // string cannot be parsed, the exception is logged and the icon from the menu resource
            // stays.
            int color = ColorUtils.getContrastColor(Color.parseColor(context.configManager.appConfig.ActionBarBgColor));

            // A white refresh icon is used when white is the contrast colour for the action bar.
            if (color == Color.WHITE) {
                miRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                miRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap while a load is running is ignored, so two tasks never race to fill the
                // same card.
                if (loadTask == null || loadTask.status == AppTask.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute(new Void[0]);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads at once, without the running-task check that refresh uses.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute(new Void[0]);
        }
    }

    private final class StatisticsLoadTask extends AppTask {
        @Override
        protected final void onPreExecute() {
            // Shown before the background work starts; onPostExecute fades it out again. A failure
            // here, such as having no view yet, is logged rather than thrown.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Stays null if initialisation or fetching throws; onPostExecute handles null the same
            // way as a failed result.
            ForumRepository.ServiceResult<ForumStatistics> result = null;
            try {
                // Init
                if (moduleSettings.statistics == null) {
                    // A session whose statistics are not yet set is initialised first, before the
                    // fetch below.
                    context.forumManager.initForumSession(moduleId);
                }

                // Fetch
                result = context.forumManager.getForumStatistics(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            final ForumRepository.ServiceResult<ForumStatistics> serviceResult = (ForumRepository.ServiceResult<ForumStatistics>) result;

            // The fragment may have been detached while loading, and getString and the views need
            // it attached, so the result is dropped.
            if (!ForumStatisticsFragment.this.isAdded()) {
                return;
            }

            if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
                // A default DecimalFormat groups digits by locale; for example a totalPosts of
                // 1234567 becomes "1,234,567" in an English locale.
                DecimalFormat formatter = new DecimalFormat();
                // Statistics
                {
                    // Rows keep a fixed order: threads, posts, members, active members, online and
                    // guests. Null counts are skipped, so there are at most six rows; if only
                    // totalPosts and totalOnline are set, two rows result.
                    List<StatisticsItem> statistics = new ArrayList<StatisticsItem>();

                    if (serviceResult.data.totalThreads != null) {
                        StatisticsItem i = new StatisticsItem();
                        i.label = getString(R.string.total_threads);
                        i.value = formatter.format(serviceResult.data.totalThreads);
                        statistics.add(i);
                    }
                    if (serviceResult.data.totalPosts != null) {
                        StatisticsItem i = new StatisticsItem();
                        i.label = getString(R.string.total_posts);
                        i.value = formatter.format(serviceResult.data.totalPosts);
                        statistics.add(i);
                    }
                    if (serviceResult.data.totalMembers != null) {
                        StatisticsItem i = new StatisticsItem();
                        i.label = getString(R.string.total_members);
                        i.value = formatter.format(serviceResult.data.totalMembers);
                        statistics.add(i);
                    }
                    if (serviceResult.data.activeMembers != null) {
                        StatisticsItem i = new StatisticsItem();
                        i.label = getString(R.string.active_members);
                        i.value = formatter.format(serviceResult.data.activeMembers);
                        statistics.add(i);
                    }
                    if (serviceResult.data.totalOnline != null) {
                        StatisticsItem i = new StatisticsItem();
                        i.label = getString(R.string.total_online);
                        i.value = formatter.format(serviceResult.data.totalOnline);
                        statistics.add(i);
                    }
                    if (serviceResult.data.guestOnline != null) {
                        StatisticsItem i = new StatisticsItem();
                        i.label = getString(R.string.guest_online);
                        i.value = formatter.format(serviceResult.data.guestOnline);
                        statistics.add(i);
                    }

                    if (statistics.size() > 0) {
                        StatisticsCard card = new StatisticsCard(ForumStatisticsFragment.this.context);
                        // statistics must be set before init() is called, because initChildren() iterates it and
                        // would fail on null.
                        card.statistics = statistics;
                        card.init();

                        // The first successful load attaches the card; later loads swap it in
                        // place.
                        if (statisticsCard.getCard() == null) {
                            statisticsCard.setCard(card);
                        } else {
                            statisticsCard.replaceCard(card);
                        }

                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // A successful result whose counts are all null still shows the empty
                        // view.
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // A toast is shown only for a non-empty message; a null result or a blank message
                // leaves just the empty view.
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                    String message = serviceResult.message;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // Hide progress bar
                if (getView() != null) {
                    final ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeout.setAnimationListener(new HideOnAnimationEnd(pb));
                    pb.startAnimation(fadeout);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * List card with a header and one row per statistic. Its statistics list must be assigned
     * before init(), which builds the rows from it.
     */
    public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.CardWithList {
        private List<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject> rows;
        List<StatisticsItem> statistics;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.internal.CardHeader initCardHeader() {
            StatisticsHeaderCard headerCard = new StatisticsHeaderCard(getContext());
            headerCard.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
            return headerCard;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject> initChildren() {
            // Rebuilt on each call, so the rows always match the current statistics list; every
            // row gets the same list icon.
            rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject>();

            for (StatisticsItem statisticsItem : statistics) {
                StatisticsRowCard rowCard = new StatisticsRowCard(this);

                rowCard.label = statisticsItem.label;
                rowCard.value = statisticsItem.value;
                rowCard.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(rowCard);
            }
            return rows;
        }

        @Override
        public final View setupChildView(it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject listObject, View convertView) {
            TextView labelView = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueView = (TextView) convertView.findViewById(R.id.row_value);
            // The icon view is looked up by an id from the support library's R class, not the
            // app's.
            ImageView smallImageView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

            StatisticsRowCard row = (StatisticsRowCard) listObject;
            labelView.setText(row.label);
            // Values longer than 20 characters are cut to their first 19 plus "...", so a
            // 25-character value shows as 22 characters, while a value of exactly 20 shows whole.
            // Tapping the row shows the full value.
            if (row.value.length() > 20) {
                valueView.setText(row.value.substring(0, 19) + "...");
            } else {
                valueView.setText(row.value);
            }
            smallImageView.setImageResource(row.iconRes);
            // The icon is tinted with a colour filter whose alpha is 200 of 255.
            smallImageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same theme rule as onCreateView, so the rows match the screen layout.
            if (ForumStatisticsFragment.this.context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Header with an optional image icon and a title coloured by theme.
         */
        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.internal.CardHeader {

            public String title;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {

                if (view != null) {
                    // Set header icon
                    SimpleDraweeView headerIconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIconView != null) {
                        // The icon depends on this class's own title field, while the text below
                        // uses the inherited mTitle. An empty or null title hides the icon;
                        // otherwise its text is parsed as a URI and loaded through Fresco, reusing
                        // the old controller, and any failure is logged.
                        if (TextUtils.isEmpty(title)) {
                            headerIconView.setVisibility(View.GONE);
                        } else {
                            try {
                                headerIconView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(title)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(headerIconView.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    // Set title
                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        // mTitle is the inherited header title that initCardHeader sets through
                        // setTitle.
                        headerTitle.setText(mTitle);
                        if (ForumStatisticsFragment.this.context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(ForumStatisticsFragment.this.context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(ForumStatisticsFragment.this.context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

        }

        /**
         * One row holding a label, a formatted value and an icon resource. Tapping it shows the
         * full value in a long toast, which matters for values cut short in setupChildView.
         */
        public final class StatisticsRowCard extends it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject {

            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(it.gmariotti.cardslib.library.internal.Card parentCard) {
                super(parentCard);

                it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener listener = new it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject card) {
                        // Show the full value of the tapped row
                        StatisticsRowCard row = (StatisticsRowCard) card;
                        Toast.makeText(ForumStatisticsFragment.this.context, row.value, Toast.LENGTH_LONG).show();
                    }
                };

                setOnItemClickListener(listener);
            }
        }
    }
}
