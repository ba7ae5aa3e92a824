/*
 * Builds and redraws a dashboard screen: a header with a logo and refresh button, a
 * pull-to-refresh scroll area, and a bottom tab bar, all created once in the constructor. Each
 * render call takes a ServerSnapshot and stores it. It then drops pending server operations that
 * have timed out or resolved, rebuilds the tab bar, and rebuilds the scroll content for the
 * selected Page. The selected tab, two port-section expansion flags and the pending operations are
 * kept in the "zonegaze_flow_dashboard" SharedPreferences file, so they survive recreation of the
 * view. Tab taps and updatePending redraw from the last stored snapshot, so nothing is drawn until
 * a first render supplies one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetix.app.MainActivity;
import com.pelmetix.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Root vertical layout whose three children (header, refresh area, tab bar) are added once in the
 * constructor and never replaced. Only the children of contentLayout and tabBar are rebuilt on
 * each render.
 */
public final class DashboardView extends LinearLayout {
    /**
     * Activity handed on to the status panel and to both ServerViewBuilder instances. This class
     * itself only passes it along.
     */
    public final MainActivity host;

    /**
     * Holds the logo row and a 1dp divider. Its top padding grows by the top inset in applyInsets.
     */
    public final LinearLayout headerLayout;
    /**
     * Wraps scrollView. Its refresh listener is the DashboardCallbacks built with code 4, and
     * setRefreshState with isRefreshing false turns its spinner off.
     */
    public final RefreshLayout refreshLayout;
    public final ScrollView scrollView;
    /**
     * Sole child of scrollView. Every render clears it and refills it with statusPanel first and
     * the selected tab's rows after.
     */
    public final LinearLayout contentLayout;
    /**
     * Created once and re-added to contentLayout on every render, so its own state carries across
     * renders. It is refreshed through updateStatus and setStatus.
     */
    public final StatusPanel statusPanel;

    /**
     * setRefreshState disables it while a refresh is in progress and enables it again when the
     * refresh ends.
     */
    public final Button refreshButton;

    /**
     * Its children are discarded and rebuilt on every render. applyInsets stores the bottom inset
     * on it.
     */
    public final TabBar tabBar;

    /**
     * Builder kept for the port sections. render also creates a separate local builder for the
     * info rows and the home card.
     */
    public final ServerViewBuilder rowFactory;

    /**
     * Never null: the constructor falls back to HOME, and the value is stored as the enum name
     * under "selected_tab".
     */
    public Page selectedTab;
    /**
     * Both flags start from preferences, with zone ports open and other ports closed by default.
     * render reads them when building the two port sections.
     */
    public boolean zonePortsExpanded;
    public boolean otherPortsExpanded;

    /**
     * Last snapshot given to render; it stays null until the first render. onTabSelected and
     * updatePending skip their redraw while it is null, and setRefreshState skips its panel
     * update.
     */
    public ServerSnapshot snapshot;
    /**
     * Keyed by server id, in insertion order. It mirrors the persisted pending_server_ids set plus
     * the per-id label and start-time keys, and statusPanel receives it through updateStatus.
     */
    public final LinkedHashMap<String, PendingOperation> pendingOperations;

    /**
     * The activity arrives twice: once as the Context for every child view, once as the host
     * passed to the builders and the status panel. Nothing is rendered here; the content stays
     * empty until render is called.
     */
    public DashboardView(MainActivity context, MainActivity host) {
        super(context);
        this.host = host;
        this.headerLayout = new LinearLayout(context);
        this.refreshLayout = new RefreshLayout(context);
        this.scrollView = new ScrollView(context);
        this.contentLayout = new LinearLayout(context);
        this.statusPanel = new StatusPanel(context, host);

        // The trailing integer is the only thing that differs between the DashboardCallbacks
        // created in this class. The refresh button uses 2, the row factory 3, pull-to-refresh 4,
        // and the zone and other port sections 0 and 1.
        this.refreshButton = ViewHelper.createButton(context, "Refresh", false, new DashboardCallbacks(this, 2));
        // Tab taps reach the static onTabSelected through this reference, with this view bound as
        // the receiver.
        this.tabBar = new TabBar(context, new MethodReference(1, this, DashboardView.class, "onTabSelected", "onTabSelected(Lcom/pelmetix/app/DashboardTab;)V", 0));
        this.rowFactory = new ServerViewBuilder(context, host, new DashboardCallbacks(this, 3));

        // Restore the last selected tab, falling back to HOME.
        String savedTab = context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE)
                .getString("selected_tab", Page.HOME.name());
        // Matching by name means a saved string that is no longer a Page constant leaves parsed
        // null. For example, a stored "SETTINGS" with no such constant falls back to HOME below.
        Page parsed = null;
        for (Page tab : Page.values()) {
            if (ZoneGazeUtils.equalsNullSafe(tab.name(), savedTab)) {
                parsed = tab;
                break;
            }
        }
        this.selectedTab = parsed != null ? parsed : Page.HOME;

        this.zonePortsExpanded = context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE)
                .getBoolean("zone_ports_expanded", true);
        this.otherPortsExpanded = context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE)
                .getBoolean("other_ports_expanded", false);

        long now = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE);
        // The set returned by getStringSet is only read here, never modified, and a null return is
        // treated as empty.
        Set<String> ids = preferences.getStringSet("pending_server_ids", Collections.EMPTY_SET);
        if (ids == null) {
            ids = Collections.EMPTY_SET;
        }
        LinkedHashMap<String, PendingOperation> restored = new LinkedHashMap<>();
        ArrayList<String> stale = new ArrayList<>();
        for (String id : ids) {
            // A null id inside the stored set is not tolerated and aborts construction with
            // NullPointerException.
            if (id == null) {
                throw new NullPointerException();
            }
            Object labelObj = preferences.getString("pending_label_" + id, null);
            // A missing start time reads as 0, which the check below treats as invalid.
            long startedAt = preferences.getLong("pending_started_" + id, 0L);
            PendingOperation op;
            // An entry is unusable when its label is missing or blank or its start time is not
            // positive. Such ids are collected as stale together with expired ones.
            if (labelObj == null || StringUtils.isBlank((CharSequence) labelObj) || startedAt <= 0L) {
                op = null;
            } else {
                op = new PendingOperation(id, (String) labelObj, startedAt);
            }
            // Pending operations older than two minutes are dropped.
            if (op == null || now - op.startedAt > 120000L) {
                // Age is measured against wall-clock time at construction. For example, an entry
                // started at 1,000 ms and loaded at 125,000 ms is 124,000 ms old, above the
                // 120,000 ms limit, so it is cleared.
                stale.add(id);
            } else {
                restored.put(id, op);
            }
        }
        // Stale ids are removed from preferences in one call so the next construction does not
        // load them again. Restored ids stay persisted until render or updatePending clears them.
        if (!stale.isEmpty()) {
            ZoneGazeUtils.clearPendingServers(context, stale);
        }
        LinkedHashMap<String, PendingOperation> mutable = new LinkedHashMap<>(restored);
        this.pendingOperations = mutable;

        // The same background color is applied to the root here and to the scroll view below, so
        // no gap shows between them.
        int i = ThemeColors.backgroundColor;
        this.setOrientation(VERTICAL);
        this.setBackgroundColor(i);

        LinearLayout header = this.headerLayout;
        header.setOrientation(VERTICAL);
        header.setBackgroundColor(ThemeColors.deepPanelColor);
        Context context2 = header.getContext();
        // getClass is used purely as a null check here and in similar calls below. It throws
        // NullPointerException when the receiver is null and has no other effect.
        context2.getClass();
        // The density product is truncated to whole pixels. For example, 1 dp at density 2.625
        // gives an elevation of 2 px.
        header.setElevation((int) (1 * context2.getResources().getDisplayMetrics().density));
        Context context3 = header.getContext();
        context3.getClass();
        header.setTranslationZ((int) (0 * context3.getResources().getDisplayMetrics().density));
        LinearLayout headerRow = new LinearLayout(this.getContext());
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setOrientation(HORIZONTAL);

        LogoView logoView = new LogoView(Objects.requireNonNull(this.getContext()));
        // Zero width with weight 1 lets the logo take all width the refresh button leaves, which
        // pushes the button to the right end of the row.
        headerRow.addView(logoView, new LayoutParams(0, this.dp(32), 1f));

        Button refresh = this.refreshButton;
        // Clearing the background leaves only the icon and label of the refresh button. The icon
        // sits left of the text with an 8dp gap.
        refresh.setBackground(null);
        refresh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_refresh, 0, 0, 0);
        refresh.setCompoundDrawablePadding(this.dp(8));
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, this.dp(36));
        // A 10dp left margin keeps the button clear of the logo.
        params.setMargins(this.dp(10), 0, 0, 0);
        refresh.setLayoutParams(params);
        headerRow.addView(refresh);
        header.addView(headerRow);

        View divider = new View(this.getContext());
        divider.setBackgroundColor(ThemeColors.dividerColor);
        LinearLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, this.dp(1));
        // 8dp gap between the header row and the 1dp divider line under it.
        dividerParams.setMargins(0, this.dp(8), 0, 0);
        header.addView(divider, dividerParams);

        this.scrollView.setBackgroundColor(i);
        // With clipToPadding off, content scrolls through the scroll view's padding area instead
        // of being clipped at its edge.
        this.scrollView.setClipToPadding(false);

        LinearLayout content = this.contentLayout;
        content.setOrientation(VERTICAL);
        // This padding is replaced by applyInsets(0, 0) at the end of the constructor, which sets
        // 14, 10, 14 and 12 dp.
        content.setPadding(this.dp(18), this.dp(20), this.dp(18), this.dp(20));
        // Wrap-content height lets the scroll view scroll once the rows are taller than the
        // visible area.
        this.scrollView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.refreshLayout.addView(this.scrollView);

        // Layout: header (logo + refresh + divider) → refreshLayout (scrollable
        // content) → tabBar.
        this.addView(this.headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the refresh area fill all height between the header and the
        // tab bar.
        this.addView(this.refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        this.addView(this.tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Sets the default padding now. The DashboardInsetsListener then calls applyInsets again
        // with the real system-bar insets once they are dispatched.
        this.applyInsets(0, 0);
        // Defaults are applied before the listener is installed, so real insets dispatched later
        // replace them rather than the reverse. requestApplyInsets asks for a fresh dispatch.
        this.setOnApplyWindowInsetsListener(new DashboardInsetsListener(this));
        this.requestApplyInsets();

        // The spinner is drawn in the accent color on a panel-colored disc.
        this.refreshLayout.setColorSchemeColors(ThemeColors.accentColor);
        this.refreshLayout.setProgressBackgroundColorSchemeColor(ThemeColors.panelColor);
        this.refreshLayout.setOnRefreshListener(new DashboardCallbacks(this, 4));
    }

    /**
     * Static so it can serve as the method-reference target. Taps before the first render are
     * ignored, and the tapped tab is not even stored then. Otherwise the choice is saved and the
     * same snapshot is redrawn with animated set to true.
     */
    public static final void onTabSelected(DashboardView view, Page tab) {
        ServerSnapshot current = view.snapshot;
        if (current == null) {
            return;
        }
        view.selectedTab = tab;
        Context context = view.getContext();
        context.getClass();
        Page selected = view.selectedTab;
        selected.getClass();
        // apply writes asynchronously, so the redraw below does not wait for the disk write.
        context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE).edit().putString("selected_tab", selected.name()).apply();
        view.render(current, true);
    }

    /**
     * Both values are pixel insets: top is added to the header's 10dp top padding, bottom to the
     * tab bar's 8dp bottom padding. For example, at density 3 with top 72, the header's top
     * padding becomes 30 + 72 = 102 px.
     */
    public final void applyInsets(int top, int bottom) {
        this.headerLayout.setPadding(this.dp(14), this.dp(10) + top, this.dp(14), this.dp(8));

        this.contentLayout.setPadding(this.dp(14), this.dp(10), this.dp(14), this.dp(12));
        TabBar tbInsets = this.tabBar;
        // Stored on the tab bar so its own code can read it later; the padding call below uses it
        // right away.
        tbInsets.bottomInset = bottom;
        tbInsets.setPadding(tbInsets.dp(14), 0, tbInsets.dp(14), tbInsets.bottomInset + tbInsets.dp(8));
    }

    /**
     * Converts dp to pixels by truncating rather than rounding. For example, 18 dp at density
     * 2.625 is 47.25 and gives 47 px, and 1 dp at density 0.75 gives 0.
     */
    public final int dp(int value) {
        Context context = getContext();
        context.getClass();
        float f = value;
        return (int) (f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Full redraw. It stores results, prunes pending operations against them, rebuilds the tab
     * bar, then rebuilds the scroll content for selectedTab, posting a DeferredScroll when
     * animated is set. Each call creates fresh child views; only statusPanel survives from the
     * previous render.
     */
    public final void render(ServerSnapshot results, boolean animated) {
        this.snapshot = results;
        ArrayList<ServerState> zoneServers = results.zone;
        TermuxRuntimeState termux = results.termux;
        ArrayList<ServerState> otherServers = results.other;
        // Ids from both server lists go into one lookup, so a pending operation matches its server
        // whichever list holds it.
        List<ServerState> allServers = CollectionUtils.plus(zoneServers, otherServers);
        Map<String, ServerState> serverById;
        int c = ZoneGazeUtils.capacityFor(CollectionUtils.sizeOrDefault(allServers));
        // The map capacity never starts below 16, whatever capacityFor returns for a short list.
        if (c < 16) {
            c = 16;
        }
        serverById = new LinkedHashMap<>(c);
        for (ServerState element : allServers) {
            // If an id occurs twice, the entry later in allServers wins, because put replaces the
            // earlier value.
            serverById.put(element.definition.id, element);
        }
        LinkedHashMap<String, PendingOperation> consumePendingOperations = this.pendingOperations;
        Collection<PendingOperation> pendingOps = consumePendingOperations.values();
        ArrayList<PendingOperation> expired = new ArrayList<>();
        Iterator<PendingOperation> getServerState = pendingOps.iterator();
        while (true) {
            if (!getServerState.hasNext()) {
                break;
            }
            PendingOperation expiredOperation = getServerState.next();
            // An operation whose server is absent from this snapshot gets a null here and expires.
            ServerState nextServer = serverById.get(expiredOperation.serverId);
            // A pending "Starting" stays while the server has no URL yet, a pending
            // "Stopping" stays while it still has one; anything else expires.
            if (results.updatedAt - expiredOperation.startedAt > 120000L || nextServer == null || (ZoneGazeUtils.equalsNullSafe(expiredOperation.label, "Starting") ? nextServer.url != null : !ZoneGazeUtils.equalsNullSafe(expiredOperation.label, "Stopping") || nextServer.url == null)) {
                // Age is measured against the snapshot's updatedAt, not the wall clock. For
                // example, a "Stopping" entry started at 10,000 stays while the server's url is
                // non-null and expires on the first snapshot where url is null. With updatedAt at
                // 131,000 it expires regardless, since 121,000 ms have passed.
                expired.add(expiredOperation);
            }
        }
        // Expired entries are collected first and removed afterwards, because removing from the
        // map while iterating its values would throw ConcurrentModificationException.
        int cap = CollectionUtils.sizeOrDefault(expired);
        ArrayList<String> serverIds = new ArrayList<>(cap);
        Iterator<PendingOperation> it = expired.iterator();
        while (it.hasNext()) {
            PendingOperation i = it.next();
            serverIds.add(i.serverId);
        }
        Iterator<String> it2 = serverIds.iterator();
        while (it2.hasNext()) {
            String id = it2.next();
            consumePendingOperations.remove(id);
            Context context2 = getContext();
            context2.getClass();
            id.getClass();
            // Each expired id is also cleared from preferences, one call per id, so a later
            // constructor cannot reload it.
            ZoneGazeUtils.clearPendingServers(context2, ZoneGazeUtils.singletonListOf(id));
        }
        Page page = selectedTab;
        page.getClass();
        if (page != this.selectedTab) {
            this.selectedTab = page;
            Context context3 = this.getContext();
            context3.getClass();
            context3.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE).edit().putString("selected_tab", page.name()).apply();
        }
        Page page2 = selectedTab;
        TabBar tabBar = this.tabBar;
        tabBar.getClass();
        page2.getClass();
        // The tab bar is rebuilt from scratch on every render so the highlight follows
        // selectedTab.
        tabBar.removeAllViews();

        LinearLayout segmented = new LinearLayout(tabBar.getContext());
        segmented.setOrientation(HORIZONTAL);
        segmented.setGravity(Gravity.CENTER);
        // Rounded container that holds every tab pill in one horizontal row.
        segmented.setBackground(ViewHelper.createRoundedBackground(segmented.getContext(), ThemeColors.deepPanelColor, ThemeColors.surfaceColor, 12));
        ViewHelper.applyElevation(segmented, 1);
        segmented.setPadding(tabBar.dp(8), tabBar.dp(7), tabBar.dp(8), tabBar.dp(7));

        // One pill per Page constant, in declaration order.
        for (Page tab : Page.values()) {
            tab.getClass();
            String tabTitle = tab.title;
            boolean isSelected = tab == page2;

            LinearLayout pill = new LinearLayout(tabBar.getContext());
            pill.setOrientation(VERTICAL);
            pill.setGravity(Gravity.CENTER);
            pill.setAlpha(1f);
            pill.setContentDescription(tabTitle);

            // Each pill's click listener is given the pill, the tab bar and its own Page.
            pill.setOnClickListener(new HapticClickListener(pill, tabBar, tab));

            FrameLayout iconContainer = new FrameLayout(tabBar.getContext());
            ImageView icon = new ImageView(iconContainer.getContext());
            // Tab icons.
            int iconResId;
            // Icons are chosen by ordinal, so the Page constants must keep this order. A constant
            // with ordinal 4 or higher makes every render throw StateException.
            int iconIndex = tab.ordinal();
            if (iconIndex == 0) {
                iconResId = R.drawable.ic_nav_home;
            } else if (iconIndex == 1) {
                iconResId = R.drawable.ic_nav_permissions;
            } else if (iconIndex == 2) {
                iconResId = R.drawable.ic_nav_termux;
            } else if (iconIndex == 3) {
                iconResId = R.drawable.ic_nav_ports;
            } else {
                throw new StateException();
            }
            icon.setImageResource(iconResId);
            // The selected tab is tinted with the accent color and the others are muted; the label
            // below uses the same rule.
            icon.setColorFilter(isSelected ? ThemeColors.accentColor : ThemeColors.textMutedColor);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconContainer.addView(icon, new FrameLayout.LayoutParams(tabBar.dp(24), tabBar.dp(24), Gravity.CENTER));
            iconContainer.setLayoutParams(new LayoutParams(tabBar.dp(36), tabBar.dp(28)));
            pill.addView(iconContainer);


            TextView label = new TextView(tabBar.getContext());
            label.setText(tabTitle);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(11f);
            label.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            label.setIncludeFontPadding(false);
            label.setTextColor(isSelected ? ThemeColors.accentColor : ThemeColors.textMutedColor);
            label.setPadding(0, tabBar.dp(3), 0, 0);
            pill.addView(label);

            // Adding an indicator to show what page the user is on
            View indicator = new View(tabBar.getContext());
            Context indicatorContext = indicator.getContext();
            indicatorContext.getClass();
            // Unselected indicators are filled and stroked with deepPanelColor, the same fill as
            // the segmented background, so only the selected one stands out.
            int indicatorFillColor = isSelected ? ThemeColors.accentColor : ThemeColors.deepPanelColor;
            int indicatorBorderColor = isSelected ? ThemeColors.accentColor : ThemeColors.deepPanelColor;
            int indicatorBorderWidth = 1;

            GradientDrawable indicatorDrawable = new GradientDrawable();
            indicatorDrawable.setColor(indicatorFillColor);
            indicatorDrawable.setStroke((int) (indicatorBorderWidth * indicatorContext.getResources().getDisplayMetrics().density), indicatorBorderColor);
            // The very large corner radius turns the 3dp bar into a capsule with fully rounded
            // ends.
            indicatorDrawable.setCornerRadius((int) (999f * indicatorContext.getResources().getDisplayMetrics().density));

            indicator.setBackground(indicatorDrawable);

            LinearLayout.LayoutParams indicatorParams = new LayoutParams(tabBar.dp(56), tabBar.dp(3));
            indicatorParams.setMargins(0, tabBar.dp(6), 0, 0); // gap above the indicator
            indicator.setLayoutParams(indicatorParams);

            pill.addView(indicator);

            // Zero width with weight 1 splits the bar equally among all pills, with 2dp margins on
            // each side.
            LayoutParams pillParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            pillParams.setMargins(tabBar.dp(2), 0, tabBar.dp(2), 0);
            pill.setLayoutParams(pillParams);
            segmented.addView(pill);
        }

        // The whole segmented control has a fixed 74dp height and sits inside the tab bar's inset
        // padding.
        LayoutParams segmentedParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabBar.dp(74));
        tabBar.addView(segmented, segmentedParams);
        // The panel receives the pending map after expired entries were removed above, so it never
        // sees an entry this render dropped.
        statusPanel.updateStatus(results, consumePendingOperations);
        LinearLayout content = this.contentLayout;
        // Clearing also detaches statusPanel, which must happen before it is re-added, since
        // addView throws IllegalStateException for a view that already has a parent.
        content.removeAllViews();
        content.addView(statusPanel);
        // This local builder shadows the field. It backs the info rows and the home card, while
        // the port sections still go through the field builder.
        ServerViewBuilder rowFactory = new ServerViewBuilder(this.getContext(), host, new MethodReference(1, this, DashboardView.class, "onTabSelected", "onTabSelected(Lcom/pelmetix/app/DashboardTab;)V", 1));
        // Ordinals 1, 2 and 3 each get their own branch, and ordinal 0 takes the final else. Any
        // higher ordinal throws StateException.
        int tabIndex = this.selectedTab.ordinal();
        if (tabIndex != 0) {
            if (tabIndex == 1) {
                // The info row's StatusRowsFiller is built from the termux state with mode 0; the
                // runtime tab below uses mode 1.
                content.addView(rowFactory.createInfoRow(R.drawable.ic_nav_permissions, "Permissions", "Required permissions & access", new StatusRowsFiller(rowFactory, termux, 0)));
            } else if (tabIndex == 2) {
                content.addView(rowFactory.createInfoRow(R.drawable.ic_nav_termux, "Termux Runtime", "Local terminal environment", new StatusRowsFiller(rowFactory, termux, 1)));
                Context context13 = this.getContext();
                LayoutBuilder helper = new LayoutBuilder(Objects.requireNonNull(context13), host);
                // True when any zone server is RUNNING and also has a URL. It feeds the status
                // message and the state of steps 9 and 10.
                boolean isSystemServerRunning = false;
                if (!zoneServers.isEmpty()) {
                    for (ServerState it4 : zoneServers) {
                        if (it4.status == ServerStatus.RUNNING && it4.url != null) {
                            isSystemServerRunning = true;
                            break;
                        }
                    }
                }
                int t = ThemeColors.deepPanelColor;
                LinearLayout advCard = new LinearLayout(context13);
                advCard.setOrientation(VERTICAL);
                advCard.setBackground(ViewHelper.createRoundedBackground(context13, t, ThemeColors.dividerColor, 8));
                advCard.setPadding(ViewHelper.dp(context13, 16), ViewHelper.dp(context13, 16), ViewHelper.dp(context13, 16), ViewHelper.dp(context13, 16));
                ViewHelper.applyElevation(advCard, 1);
                LinearLayout bodyLayout = new LinearLayout(context13);
                bodyLayout.setOrientation(VERTICAL);
                ImageButton toggleBody = new ImageButton(context13);
                LinearLayout headerRow = new LinearLayout(context13);
                headerRow.setOrientation(HORIZONTAL);
                headerRow.setGravity(Gravity.CENTER_VERTICAL);
                Context contextRef = (Context) helper.context;
                TextView title = ViewHelper.createLabel(contextRef, "Termux runtime", 16f);
                title.setPadding(0, 0, helper.dp(8), 0);
                LinearLayout.LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                headerRow.addView(title, titleParams);
                ViewHelper.styleIconButton(toggleBody);
                // The collapse button is added but hidden, so the body below is always shown
                // expanded.
                toggleBody.setVisibility(View.GONE);
                headerRow.addView(toggleBody, new LayoutParams(helper.dp(28), helper.dp(28)));
                advCard.addView(headerRow);
                if (bodyLayout.getChildCount() == 0) {
                    String projectPath = results.projectPath;
                    bodyLayout.removeAllViews();
                    boolean isInstalled = termux.installed;
                    boolean requested = termux.runCommandPermissionRequested;
                    boolean isGitIdentityConfigured = termux.gitIdentityConfigured;
                    boolean isGitInstalled = termux.gitInstalled;
                    boolean isNodeInstalled = termux.nodeInstalled;
                    TermuxTaskState setupTaskState = termux.setup;
                    boolean isOverlayEnabled = termux.termuxOverlayPermissionGranted;
                    boolean isPermissionGranted = termux.runCommandPermissionGranted;
                    boolean isRuntimeInstalled = termux.runtimeInstalled;
                    boolean isBridgeConnected = termux.commandBridgeConnected;
                    boolean isPermissionChecked = termux.runCommandPermissionKnown;
                    // Each createStatusRow pairs a label with one boolean check, drawn as passed
                    // or not.
                    View runtimeSection = helper.createStatusRow("Termux downloaded", isInstalled);
                    bodyLayout.addView(runtimeSection);
                    String version = termux.versionName;
                    if (version != null) {
                        View termuxVersion = helper.createStatusItem("Termux version", version, ThemeColors.textMutedColor, R.drawable.ic_status_info_circle);
                        bodyLayout.addView(termuxVersion);
                    }
                    // A build counts as compatible only when it is installed and the run-command
                    // permission is known to the system.
                    View compatibleBuild = helper.createStatusRow("Compatible Termux build", isInstalled && isPermissionChecked);
                    bodyLayout.addView(compatibleBuild);
                    View permReq = helper.createStatusRow("ZoneGaze Flow app requests permission", requested);
                    bodyLayout.addView(permReq);
                    View runCmd = helper.createStatusRow("Run Command permission granted", isPermissionGranted);
                    bodyLayout.addView(runCmd);
                    View connected = helper.createStatusRow("Termux connected", isBridgeConnected);
                    bodyLayout.addView(connected);
                    View overlayView = helper.createStatusRow("Termux display over apps", isOverlayEnabled);
                    bodyLayout.addView(overlayView);
                    View assetView = helper.createStatusRow("Bundled runtime", termux.runtimeAssetAvailable);
                    bodyLayout.addView(assetView);
                    Boolean setupSuccess = setupTaskState.succeeded;
                    boolean setupRunning = setupTaskState.running;
                    // A running task wins over any result. Otherwise TRUE maps to DONE, FALSE to
                    // NEXT, and a null result to WAITING; the text on the next line follows the
                    // same order.
                    StepState setupStep = setupRunning ? StepState.RUNNING : (ZoneGazeUtils.equalsNullSafe(setupSuccess, Boolean.TRUE) ? StepState.DONE : (ZoneGazeUtils.equalsNullSafe(setupSuccess, Boolean.FALSE) ? StepState.NEXT : StepState.WAITING));
                    String setupStatusText = setupRunning ? "running" : (ZoneGazeUtils.equalsNullSafe(setupSuccess, Boolean.TRUE) ? "complete" : ZoneGazeUtils.equalsNullSafe(setupSuccess, Boolean.FALSE) ? "failed" : "not started");
                    int setupColor;
                    // Color follows the StepState ordinal: 0 gets the success color, 1 and 2 the
                    // warning color, 3 the muted color, and anything else throws StateException.
                    int setupStepIndex = setupStep.ordinal();
                    if (setupStepIndex == 0) {
                        setupColor = ThemeColors.successColor;
                    } else if (setupStepIndex == 1 || setupStepIndex == 2) {
                        setupColor = ThemeColors.warningColor;
                    } else if (setupStepIndex == 3) {
                        setupColor = ThemeColors.textMutedColor;
                    } else {
                        throw new StateException();
                    }
                    View setupView = helper.createStatusItem("Setup / Update", setupStatusText, setupColor, R.drawable.ic_status_clock);
                    bodyLayout.addView(setupView);
                    // Node, Git, runtime and workspace rows appear only while the command bridge
                    // is connected.
                    if (isBridgeConnected) {
                        bodyLayout.addView(helper.createStatusRow("Node", isNodeInstalled));
                        bodyLayout.addView(helper.createStatusRow("Git", isGitInstalled));
                        bodyLayout.addView(helper.createStatusRow("ZoneGaze Flow runtime", isRuntimeInstalled));
                        bodyLayout.addView(helper.createStatusRow("Workspace", termux.workspaceReady));
                    }
                    // At most one warning shows. A Play build with an unknown permission gets the
                    // first message, even though it also meets the second condition.
                    if (termux.googlePlayBuild && !isPermissionChecked) {
                        bodyLayout.addView(ViewHelper.createBlockText((Context) helper.context, "Play Store Termux detected. This build is not exposing the RUN_COMMAND permission on this phone. Uninstall it and install Termux from F-Droid or GitHub releases.", ThemeColors.warningColor));
                    } else if (isInstalled && !isPermissionChecked) {
                        bodyLayout.addView(ViewHelper.createBlockText((Context) helper.context, "No permission found means Android cannot see Termux RUN_COMMAND yet. Install Termux from F-Droid or GitHub releases, then reinstall or update ZoneGaze Flow.", ThemeColors.warningColor));
                    }
                    // The diagnostic text appears when any of the bridge, Node, Git or runtime
                    // checks fails.
                    if (!isBridgeConnected || !isNodeInstalled || !isGitInstalled || !isRuntimeInstalled) {
                        bodyLayout.addView(helper.createText(termux.diagnostic));
                    }
                    bodyLayout.addView(helper.createTitle("Next step"));
                    bodyLayout.addView(helper.createText(ZoneGazeUtils.buildStatusMessage(termux, isSystemServerRunning)));
                    boolean runtimeReady = (isInstalled && isPermissionChecked) ? true : false;
                    // nextStep is the highest step number drawn below; each later step requires
                    // nextStep at or above its own number. For example, installed, known, granted
                    // and connected but without overlay gives 6, so steps 1 to 6 appear. Only 1,
                    // 3, 5, 6, 7 and 10 are produced, so step 2 appears with 3, step 4 with 5, and
                    // steps 8 and 9 only at 10.
                    int nextStep = !runtimeReady ? 1 : (!isPermissionGranted ? 3 : !isBridgeConnected ? 5 : !isOverlayEnabled ? 6 : !isNodeInstalled || !isGitInstalled || !isRuntimeInstalled ? 7 : 10);
                    bodyLayout.addView(helper.createTitle("Setup steps"));
                    bodyLayout.addView(helper.createStateLabel("1. Install compatible Termux from F-Droid or GitHub releases.", ZoneGazeUtils.resolveStep(runtimeReady, !runtimeReady)));
                    bodyLayout.addView(helper.createText("Play Store Termux may not expose the Run Command permission. If you installed Play Store Termux, uninstall it first."));
                    if (nextStep >= 2) {
                        bodyLayout.addView(helper.createStateLabel("2. Open compatible Termux once and wait for its first-start setup to finish.", ZoneGazeUtils.resolveStep(runtimeReady, runtimeReady && !isPermissionGranted)));
                        if (nextStep >= 3) {
                            bodyLayout.addView(helper.createStateLabel("3. Review why ZoneGaze Flow needs Run Command, then tap Grant Termux permission. Android may ask first; if more approval is needed, open Permissions > Additional permissions and allow Run commands in Termux environment.", ZoneGazeUtils.resolveStep(isPermissionGranted, isInstalled && !isPermissionGranted)));
                            bodyLayout.addView(helper.createText("If Additional permissions is missing, replace Play Store Termux with F-Droid/GitHub Termux, then reinstall/update ZoneGaze Flow."));
                            if (nextStep >= 4) {
                                bodyLayout.addView(helper.createStateLabel("4. Copy the Termux command, paste it in Termux, and press Enter.", ZoneGazeUtils.resolveStep(isBridgeConnected, isPermissionGranted && !isBridgeConnected)));
                                // The copy row for the external-apps command appears only when the
                                // app is installed and granted but the bridge is not yet
                                // connected.
                                if (isInstalled && isPermissionGranted && !isBridgeConnected) {
                                    bodyLayout.addView(helper.createCopyRow("mkdir -p ~/.termux; touch ~/.termux/termux.properties; grep -Eq '^[[:space:]]*allow-external-apps[[:space:]]*=[[:space:]]*true' ~/.termux/termux.properties || printf '\\nallow-external-apps = true\\n' >> ~/.termux/termux.properties; termux-reload-settings 2>/dev/null || true; printf '\\nZoneGaze Flow Termux setting is ready. Force close Termux fully, reopen it, then return to ZoneGaze Flow and tap Check connection.\\n'", "Copy Termux command"));
                                    bodyLayout.addView(helper.createText("This command only enables external commands. After it prints ready, force close Termux fully, reopen it, then tap Check connection."));
                                }
                                if (nextStep >= 5) {
                                    bodyLayout.addView(helper.createStateLabel("5. Force close Termux fully, reopen it, return to ZoneGaze Flow, then tap Check connection.", ZoneGazeUtils.resolveStep(isBridgeConnected, isPermissionGranted && !isBridgeConnected)));
                                    if (nextStep >= 6) {
                                        bodyLayout.addView(helper.createStateLabel("6. Allow Termux Display over other apps permission.", ZoneGazeUtils.resolveStep(isOverlayEnabled, isBridgeConnected && !isOverlayEnabled)));
                                        if (!isOverlayEnabled) {
                                            bodyLayout.addView(helper.createText("Open Termux overlay settings and allow Display over other apps, then return here."));
                                        }
                                        if (nextStep >= 7) {
                                            StepState setupStepResolved;
                                            if (isNodeInstalled && isGitInstalled && isRuntimeInstalled) {
                                                setupStepResolved = StepState.DONE;
                                            } else if (setupRunning) {
                                                setupStepResolved = StepState.RUNNING;
                                            } else if (isBridgeConnected && !isRuntimeInstalled) {
                                                setupStepResolved = StepState.NEXT;
                                            } else {
                                                setupStepResolved = StepState.WAITING;
                                            }
                                            bodyLayout.addView(helper.createStateLabel("7. Tap Setup / Update. It upgrades Termux packages, installs Node, Git, build tools, and the bundled ZoneGaze Flow runtime.", setupStepResolved));
                                            if (nextStep >= 8) {
                                                bodyLayout.addView(helper.createStateLabel("8. Add your Git account. Name/email are used for commits; SSH keys are used for remote repositories. ZoneGaze Flow does not store Git passwords or tokens.", ZoneGazeUtils.resolveStep(isGitIdentityConfigured, isRuntimeInstalled && !isGitIdentityConfigured)));
                                                if (nextStep >= 9) {
                                                    bodyLayout.addView(helper.createStateLabel("9. To use Android storage folders, tap Run storage setup and approve file access.", ZoneGazeUtils.resolveStep(false, isRuntimeInstalled && !isSystemServerRunning)));
                                                    if (nextStep >= 10) {
                                                        bodyLayout.addView(helper.createStateLabel("10. Save a launch folder, tap Start and Open, then use ZoneGaze Flow > Projects > Add Project to add more folders.", ZoneGazeUtils.resolveStep(isSystemServerRunning, isRuntimeInstalled && !isSystemServerRunning)));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    bodyLayout.addView(helper.createTitle("Permission help"));
                    bodyLayout.addView(helper.createText("ZoneGaze Flow needs the Termux Run Command permission to install and check the local runtime, start and stop ZoneGaze Flow, and read setup status. It does not grant Git passwords or tokens."));
                    bodyLayout.addView(helper.createText("Grant Termux permission asks Android first, then opens ZoneGaze Flow app info if the special permission still needs manual approval."));
                    bodyLayout.addView(helper.createText("Give the permission to ZoneGaze Flow: Permissions > Additional permissions > Run commands in Termux environment."));
                    bodyLayout.addView(helper.createText("Use Grant Termux permission anytime after Termux is installed to confirm Android permission settings."));
                    bodyLayout.addView(helper.createText("If Android shows no permissions, your current Termux build is not exposing RUN_COMMAND. Use F-Droid or GitHub Termux, not Play Store Termux."));
                    bodyLayout.addView(helper.createText("After replacing Termux, reinstall/update this ZoneGaze Flow APK and reopen it."));
                    bodyLayout.addView(helper.createText("If Termux asks for Display over other apps, open Termux overlay settings and allow it."));
                    bodyLayout.addView(helper.createText("Start becomes active only after permission is granted, Termux connection works, and Setup / Update finishes."));
                    LinearLayout actionColumn = new LinearLayout(contextRef);
                    actionColumn.setOrientation(VERTICAL);
                    actionColumn.setPadding(0, helper.dp(10), 0, 0);
                    actionColumn.addView(helper.createTitle("Main actions"));
                    // The grant button needs the permission to be both known and requested. An
                    // installed build with an unknown permission gets the download button instead,
                    // and an uninstalled one gets neither.
                    if (isInstalled && isPermissionChecked && requested) {
                        Button grantBtn = ViewHelper.createFullWidthButton(contextRef, "Grant Termux permission", !isPermissionGranted, new MainActivityAction(helper, 0));
                        actionColumn.addView(grantBtn);
                    } else if (isInstalled && !isPermissionChecked) {
                        Button downloadBtn = ViewHelper.createFullWidthButton(contextRef, "Download compatible Termux APK", true, new MainActivityAction(helper, 19));
                        actionColumn.addView(downloadBtn);
                    }
                    // Both paired button rows (open/copy and overlay/repair) exist only when
                    // installed.
                    if (isInstalled) {
                        ActionSpec leftPair = new ActionSpec("Open Termux", new MainActivityAction(helper, 20));
                        ActionSpec rightPair = new ActionSpec("Copy command", new MainActivityAction(helper, 1));
                        View buttonRow = helper.createButtonRow(leftPair, rightPair);
                        actionColumn.addView(buttonRow);
                        ActionSpec leftRepair = new ActionSpec("Overlay settings", new MainActivityAction(helper, 2));
                        ActionSpec rightRepair = new ActionSpec("Copy repair", new MainActivityAction(helper, 3));
                        actionColumn.addView(helper.createButtonRow(leftRepair, rightRepair));
                    }
                    if (termux.canCheckConnection) {
                        Button checkBtn = ViewHelper.createFullWidthButton(contextRef, "Check connection", false, new MainActivityAction(helper, 4));
                        actionColumn.addView(checkBtn);
                    }
                    if (isBridgeConnected && !isOverlayEnabled) {
                        Button overlayBtn = ViewHelper.createFullWidthButton(contextRef, "Overlay settings", true, new MainActivityAction(helper, 5));
                        actionColumn.addView(overlayBtn);
                    }
                    // While setup runs, a disabled, dimmed placeholder takes the place of the
                    // Setup / Update button, and its callback does nothing.
                    if (setupRunning) {
                        Button setupRunBtn = ViewHelper.createFullWidthButton(contextRef, "Setup / Update running...", false, new NoOpCallback(1));
                        setupRunBtn.setEnabled(false);
                        setupRunBtn.setAlpha(0.65f);
                        setupRunBtn.setTextColor(ThemeColors.textMutedColor);
                        actionColumn.addView(setupRunBtn);
                    } else if (termux.canSetup) {
                        Button setupBtn = ViewHelper.createFullWidthButton(contextRef, "Setup / Update", true, new MainActivityAction(helper, 6));
                        actionColumn.addView(setupBtn);
                    }
                    // A message from the setup state replaces the default success or failure text.
                    // A null result that is not running adds no hint at all.
                    String setupMsg = setupTaskState.message;
                    if (setupRunning) {
                        TextView runningHint = ViewHelper.createBlockText(contextRef, "Open Termux to finish setup. Press any requested keys, then return here.", ThemeColors.warningColor);
                        actionColumn.addView(runningHint);
                    } else if (ZoneGazeUtils.equalsNullSafe(setupSuccess, Boolean.TRUE)) {
                        String successMsg = setupMsg == null ? "Setup / Update complete. Tap Check connection, then Start." : setupMsg;
                        TextView successHint = ViewHelper.createBlockText(contextRef, successMsg, ThemeColors.successColor);
                        actionColumn.addView(successHint);
                    } else if (ZoneGazeUtils.equalsNullSafe(setupSuccess, Boolean.FALSE)) {
                        String failMsg = setupMsg == null ? "Setup / Update failed. Open Termux and check ~/zonegaze-flow/logs/setup.log." : setupMsg;
                        TextView failHint = ViewHelper.createBlockText(contextRef, failMsg, ThemeColors.warningColor);
                        actionColumn.addView(failHint);
                        actionColumn.addView(helper.createText("Open Termux and press Enter if it shows Process completed."));
                        actionColumn.addView(helper.createText("If the error mentions mirror, curl, OpenSSL, or package mismatch, copy this repair command and paste it in Termux:"));
                        actionColumn.addView(helper.createCopyRow("termux-change-repo; apt update && apt full-upgrade -y", "Copy package repair command"));
                        actionColumn.addView(helper.createText("Then copy this log command, paste it in Termux, and send me the output if setup still fails:"));
                        actionColumn.addView(helper.createCopyRow("printf '%s\\n' '--- setup.status ---'; cat ~/zonegaze-flow/setup.status 2>/dev/null || true; printf '%s\\n' '--- setup.log ---'; tail -n 120 ~/zonegaze-flow/logs/setup.log || echo 'No setup log found yet'", "Copy setup log command"));
                    }
                    actionColumn.addView(helper.createText("Termux may need manual key presses to finish setup."));
                    Button copySetupBtn = ViewHelper.createFullWidthButton(contextRef, "Copy setup steps", false, new MainActivityAction(helper, 7));
                    actionColumn.addView(copySetupBtn);
                    actionColumn.addView(helper.createTitle("Install / update"));
                    // The install button appears only when not installed. The app-download button
                    // appears when installed but the permission is unknown or was never requested.
                    if (!isInstalled) {
                        Button installBtn = ViewHelper.createFullWidthButton(contextRef, "Install compatible Termux", false, new MainActivityAction(helper, 9));
                        actionColumn.addView(installBtn);
                    }
                    if (isInstalled && (!isPermissionChecked || !requested)) {
                        Button latestBtn = ViewHelper.createFullWidthButton(contextRef, "Download latest ZoneGaze Flow APK", true, new MainActivityAction(helper, 13));
                        actionColumn.addView(latestBtn);
                    }
                    ActionSpec leftSpec = new ActionSpec("F-Droid", new MainActivityAction(helper, 14));
                    ActionSpec rightSpec = new ActionSpec("GitHub releases", new MainActivityAction(helper, 15));
                    actionColumn.addView(helper.createButtonRow(leftSpec, rightSpec));
                    ActionSpec leftSpec2 = new ActionSpec("Termux website", new MainActivityAction(helper, 16));
                    ActionSpec rightSpec2 = new ActionSpec("GitHub repo", new MainActivityAction(helper, 17));
                    actionColumn.addView(helper.createButtonRow(leftSpec2, rightSpec2));
                    Button playBtn = ViewHelper.createFullWidthButton(contextRef, "Play Store", false, new MainActivityAction(helper, 18));
                    actionColumn.addView(playBtn);
                    bodyLayout.addView(actionColumn);
                    // The launch-folder and Git sections exist only once the runtime is installed.
                    if (isRuntimeInstalled) {
                        bodyLayout.addView(helper.createTitle("Launch folder"));
                        bodyLayout.addView(helper.createText("Start opens this Termux folder. To use /sdcard or Android storage folders, run storage setup and approve file access first."));
                        EditText pathInput = new EditText(contextRef);
                        pathInput.setSingleLine(true);
                        // The field starts with the snapshot's projectPath and is handed to the
                        // save action below.
                        pathInput.setText(projectPath);
                        pathInput.setHint("~/zonegaze-flow/workspace");
                        ViewHelper.styleInput(contextRef, pathInput, 44);
                        ViewGroup.LayoutParams inputParams = pathInput.getLayoutParams();
                        // styleInput must leave LinearLayout.LayoutParams on the field. Null
                        // params throw NullPointerException here, and another params type throws
                        // ClassCastException on the cast.
                        inputParams.getClass();
                        ((LinearLayout.LayoutParams) inputParams).setMargins(0, helper.dp(6), 0, helper.dp(8));
                        bodyLayout.addView(pathInput);
                        ActionSpec chooseSpec = new ActionSpec("Choose folder", new MainActivityAction(helper, 8));
                        ActionSpec saveSpec = new ActionSpec("Save launch folder", new FolderSaveAction(helper, pathInput, 0));
                        bodyLayout.addView(helper.createButtonRow(chooseSpec, saveSpec));
                        Context contextRef4 = (Context) helper.context;
                        Button storageRun = ViewHelper.createFullWidthButton(contextRef4, "Run storage setup", false, new MainActivityAction(helper, 10));
                        bodyLayout.addView(storageRun);
                        Context contextRef5 = (Context) helper.context;
                        Button storageCopy = ViewHelper.createFullWidthButton(contextRef5, "Copy storage setup command", false, new MainActivityAction(helper, 11));
                        bodyLayout.addView(storageCopy);
                        // Name and email default to an empty string and the host to "github.com".
                        // A null read is also replaced by those defaults.
                        SharedPreferences gitPrefs = contextRef.getSharedPreferences("zonegaze_flow_git_account", Context.MODE_PRIVATE);
                        Object nameValue = gitPrefs.getString("name", "");
                        if (nameValue == null) {
                            nameValue = "";
                        }
                        Object emailValue = gitPrefs.getString("email", "");
                        if (emailValue == null) {
                            emailValue = "";
                        }
                        String emailHostDefault = "github.com";
                        Object hostValue = gitPrefs.getString("host", emailHostDefault);
                        if (hostValue == null) {
                            hostValue = emailHostDefault;
                        }
                        bodyLayout.addView(helper.createTitle("Git account"));
                        // A linked message needs both identity and SSH key, a ready message needs
                        // identity only, and otherwise plain instructions are shown.
                        if (isGitIdentityConfigured && termux.gitSshKeyConfigured) {
                            Context contextRef6 = (Context) helper.context;
                            TextView linkedMsg = ViewHelper.createBlockText(contextRef6, "Git linked successfully.", ThemeColors.successColor);
                            bodyLayout.addView(linkedMsg);
                        } else if (isGitIdentityConfigured) {
                            Context contextRef7 = (Context) helper.context;
                            String readyMsg = "Git identity is ready. Generate an SSH key and add the public key to your Git provider for remote access.";
                            TextView readyHint = ViewHelper.createBlockText(contextRef7, readyMsg, ThemeColors.successColor);
                            bodyLayout.addView(readyHint);
                        } else {
                            bodyLayout.addView(helper.createText("Set Git name and email so Initialize Git Repository can make commits. Use SSH keys for clone, pull, and push; this app does not store Git passwords or tokens."));
                        }
                        View gitIdentityRow = helper.createStatusRow("Git identity", isGitIdentityConfigured);
                        bodyLayout.addView(gitIdentityRow);
                        View sshRow = helper.createStatusRow("SSH key", termux.gitSshKeyConfigured);
                        bodyLayout.addView(sshRow);
                        String nameString = (String) nameValue;
                        EditText nameInput = helper.createInput("Name", nameString);
                        EditText emailInput = helper.createInput("Email", (String) emailValue);
                        String hostString = (String) hostValue;
                        // A blank saved host is shown as the default host, so the field never
                        // starts empty.
                        boolean hostBlank = StringUtils.isBlank(hostString);
                        String hostHint = hostBlank ? emailHostDefault : hostString;
                        EditText hostInput = helper.createInput("Git host", hostHint);
                        bodyLayout.addView(nameInput);
                        bodyLayout.addView(emailInput);
                        bodyLayout.addView(hostInput);
                        // Saving takes all three inputs, while key generation only receives the
                        // email field.
                        ActionSpec gitLeft = new ActionSpec("Save Git account", new GitSetupTask(helper, nameInput, emailInput, hostInput, 2));
                        ActionSpec gitRight = new ActionSpec("Generate SSH key", new FolderSaveAction(helper, emailInput, 1));
                        bodyLayout.addView(helper.createButtonRow(gitLeft, gitRight));
                        Context contextRef8 = (Context) helper.context;
                        Button gitCopy = ViewHelper.createFullWidthButton(contextRef8, "Copy SSH public key", false, new MainActivityAction(helper, 12));
                        bodyLayout.addView(gitCopy);
                    }
                }
                advCard.addView(bodyLayout);
                bodyLayout.setVisibility(View.VISIBLE);
                toggleBody.setImageResource(R.drawable.ic_chevron_down);
                toggleBody.setContentDescription("Collapse Termux runtime");
                LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(0, helper.dp(14), 0, helper.dp(10));
                advCard.setLayoutParams(cardParams);
                content.addView(advCard);
            } else if (tabIndex == 3) {
                ArrayList<ServerState> allPortsServers = CollectionUtils.plus(zoneServers, otherServers);
                // The Ports info row covers both server lists through MultiTask, while the section
                // below lists only the other servers.
                View portsHeader = rowFactory.createInfoRow(R.drawable.ic_nav_ports, "Ports", "Manage local ports", new MultiTask(allPortsServers, rowFactory));
                content.addView(portsHeader);
                // Uses the field builder, the otherPortsExpanded flag and callback code 1; the
                // home tab's zone section uses code 0.
                content.addView(this.rowFactory.createPortSection("Other known ports", otherServers, otherPortsExpanded, new DashboardCallbacks(this, 1)));
            } else {
                throw new StateException();
            }
        } else {
            // Prefer the "zonegaze-flow" server, else the first zone server.
            ServerState zone = null;
            for (ServerState candidate : zoneServers) {
                // A null id on a zone server would throw NullPointerException here, since equals
                // is called on the id.
                if (candidate.definition.id.equals("zonegaze-flow")) {
                    zone = candidate;
                    break;
                }
            }
            if (zone == null) {
                // With no zone servers, zone stays null and the Start branch below is never taken.
                zone = zoneServers.isEmpty() ? null : zoneServers.get(0);
            }
            boolean isAppRunning = false;
            if (!zoneServers.isEmpty()) {
                for (ServerState server : zoneServers) {
                    if (server.status == ServerStatus.RUNNING && server.url != null) {
                        isAppRunning = true;
                        break;
                    }
                }
            }

            Context context45 = rowFactory.context;
            LinearLayout card = ViewHelper.createCard(context45);
            card.setOrientation(VERTICAL);
            card.setPadding(rowFactory.dp(10), rowFactory.dp(10), rowFactory.dp(10), rowFactory.dp(10));

            // Header "Next step"
            LinearLayout headerRow = new LinearLayout(context45);
            headerRow.setOrientation(HORIZONTAL);
            headerRow.addView(rowFactory.createIconBadge(R.drawable.ic_next_step, ThemeColors.accentColor));
            LinearLayout textCol = new LinearLayout(headerRow.getContext());
            textCol.setOrientation(VERTICAL);
            textCol.setPadding(rowFactory.dp(12), 0, 0, 0);
            textCol.addView(ViewHelper.createLabel(textCol.getContext(), "Next step", 15f));
            // The hint text comes from the same status message used on the runtime tab, here fed
            // with isAppRunning.
            TextView hint = ViewHelper.createPlainText(textCol.getContext(), ZoneGazeUtils.buildStatusMessage(termux, isAppRunning));
            hint.setTextSize(12f);
            textCol.addView(hint);
            headerRow.addView(textCol, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            headerRow.setPadding(0, 0, 0, rowFactory.dp(10));
            card.addView(headerRow);

            // Resolve the next action deterministically.
            boolean isTermuxInstalled = termux.installed;
            boolean isSetup = termux.runtimeInstalled;
            boolean isOpening = termux.termuxOpenedForSetup;

            DashboardAction app;

            // The first matching condition wins. For example, installed, known, granted,
            // unblocked, connected and overlay granted, with setup idle, canSetup true and Git
            // missing, lands on the Setup / Update branch. Reordering the branches changes which
            // action users see first.
            if (!isTermuxInstalled) {
                // 1. Not downloaded
                app = new DashboardAction("Install compatible Termux", R.drawable.ic_nav_termux,
                        new MainActions(rowFactory, 6), 4);
            } else if (isTermuxInstalled && !termux.runCommandPermissionKnown) {
                // 2. Downloaded but incompatible version
                app = new DashboardAction("Download compatible Termux APK", R.drawable.ic_nav_termux,
                        new MainActions(rowFactory, 10), 4);
            } else if (!termux.runCommandPermissionGranted) {
                // 3. Compatible but permission not granted
                app = new DashboardAction("Grant Termux Permission", R.drawable.ic_nav_permissions,
                        new MainActions(rowFactory, 11), 4);
            } else if (termux.termuxExternalAppsBlocked && !termux.termuxExternalAppsCommandCopied) {
                // 4. External apps blocked and command not copied yet
                app = new DashboardAction("Copy command", R.drawable.ic_content_copy,
                        new MainActions(rowFactory, 0), 4);
            } else if (termux.termuxExternalAppsBlocked && !isOpening) {
                // 5. Command copied but Termux not opened
                app = new DashboardAction("Open Termux", R.drawable.ic_nav_termux,
                        new MainActions(rowFactory, 1), 4);
            } else if (!termux.commandBridgeConnected && isOpening) {
                // 6. Termux opened but bridge not connected
                app = new DashboardAction("Check connection", R.drawable.ic_next_step,
                        new MainActions(rowFactory, 2), 4);
            } else if (!termux.commandBridgeConnected) {
                // 7. Bridge not connected
                app = new DashboardAction("Open Termux", R.drawable.ic_nav_termux,
                        new MainActions(rowFactory, 3), 4);
            } else if (!termux.termuxOverlayPermissionGranted) {
                // 8. Termux overlay permission missing
                app = new DashboardAction("Overlay settings", R.drawable.ic_nav_permissions,
                        new MainActions(rowFactory, 4), 4);
            } else if (termux.setup.running) {
                // 9. Setup / Update running
                app = new DashboardAction("Setup / Update running", R.drawable.ic_status_clock,
                        null, 8);
            } else if (termux.canSetup && (!termux.nodeInstalled || !termux.gitInstalled || !isSetup)) {
                // 10. Runtime incomplete and setup available
                app = new DashboardAction("Setup / Update", R.drawable.ic_status_clock,
                        new MainActions(rowFactory, 5), 4);
            } else if (zone != null && (zone.canStart && !isAppRunning)) {
                // 11. ZoneGaze Flow can be started
                app = new DashboardAction("Start ZoneGaze Flow", R.drawable.ic_nav_ports,
                        new MultiTask(rowFactory, zone, 0), 4);
            } else if (isSetup && !isAppRunning) {
                // 12. Runtime installed but nothing running
                app = new DashboardAction("Open ports", R.drawable.ic_nav_ports,
                        new MainActions(rowFactory, 7), 4);
            } else if (termux.canCheckConnection) {
                // 13. Connection check available
                app = new DashboardAction("Check connection", R.drawable.ic_next_step,
                        new MainActions(rowFactory, 8), 4);
            } else {
                // 14. Fallback
                app = new DashboardAction("Copy setup steps", R.drawable.ic_content_copy,
                        new MainActions(rowFactory, 9), 4);
            }

            LinearLayout button = new LinearLayout(context45);
            button.setOrientation(HORIZONTAL);
            button.setGravity(Gravity.CENTER_VERTICAL);
            // The action's enabled flag gates the click and dims the button to 62% alpha when
            // false.
            button.setEnabled(app.enabled);
            button.setAlpha(app.enabled ? 1f : 0.62f);
            Context context32 = button.getContext();
            context32.getClass();
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(ThemeColors.accentAltColor);
            buttonBackground.setStroke(ViewHelper.dp(context32, 1), ThemeColors.dividerColor);
            buttonBackground.setCornerRadius(ViewHelper.dp(context32, 8));
            button.setBackground(buttonBackground);
            button.setPadding(rowFactory.dp(12), 0, rowFactory.dp(10), 0);
            // The listener holds both the chosen action and the button.
            button.setOnClickListener(new ViewClickListener(app, button, 0));

            ImageView btnIcon = new ImageView(context45);
            btnIcon.setImageResource(app.icon);
            // Icon, label and chevron share backgroundAltColor so they contrast with the accentAlt
            // fill.
            int onAccent = ThemeColors.backgroundAltColor;
            btnIcon.setColorFilter(onAccent);
            LinearLayout.LayoutParams iconP = new LayoutParams(rowFactory.dp(20), rowFactory.dp(20));
            iconP.setMargins(0, 0, rowFactory.dp(10), 0);
            btnIcon.setLayoutParams(iconP);
            button.addView(btnIcon);

            TextView btnText = new TextView(context45);
            btnText.setText(app.label);
            btnText.setGravity(Gravity.CENTER);
            btnText.setTextColor(onAccent);
            btnText.setTextSize(14f);
            btnText.setTypeface(Typeface.DEFAULT_BOLD);
            button.addView(btnText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            button.addView(rowFactory.createChevronIcon(onAccent));
            // Fixed 44dp height, full card width.
            button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowFactory.dp(44)));
            card.addView(button);

            LinearLayout.LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(0, 0, 0, rowFactory.dp(12));
            card.setLayoutParams(cardParams);
            content.addView(card);

            // The zone servers' port section uses the field builder, the zonePortsExpanded flag
            // and callback code 0.
            content.addView(this.rowFactory.createPortSection("ZoneGaze Flow app ports", zoneServers, zonePortsExpanded, new DashboardCallbacks(this, 0)));
        }
        // Posting runs DeferredScroll after the current UI work, once the newly added views are in
        // place. Within this class only onTabSelected passes true, while updatePending passes
        // false.
        if (animated) {
            DeferredScroll deferredScroll = new DeferredScroll(this, 2);
            this.scrollView.post(deferredScroll);
        }
    }

    /**
     * While isRefreshing is true, the header button and the panel's action button are disabled.
     * Once it is false, the spinner stops and, if a snapshot exists, the panel is recomputed from
     * it and the pending map.
     */
    public final void setRefreshState(String statusText, boolean isRefreshing) {
        this.refreshButton.setEnabled(!isRefreshing);
        StatusPanel sp = this.statusPanel;
        sp.getClass();
        if (isRefreshing) {
            sp.actionButton.setEnabled(false);
        }
        sp.setStatus(statusText);
        if (!isRefreshing) {
            this.refreshLayout.setRefreshing(false);
            ServerSnapshot results2 = this.snapshot;
            if (results2 != null) {
                sp.updateStatus(results2, this.pendingOperations);
            }
        }
    }

    /**
     * A null label clears the server's entry; otherwise a new entry is recorded with the current
     * wall-clock time. Putting an existing id replaces its entry but keeps its position in the
     * map. If the snapshot already satisfies the label, such as "Starting" for a server that has a
     * URL, the render below drops it again at once.
     */
    public final void updatePending(String serverId, String label) {
        Map<String, PendingOperation> pending = this.pendingOperations;
        if (label == null) {
            pending.remove(serverId);
            Context context2 = this.getContext();
            context2.getClass();
            ZoneGazeUtils.clearPendingServers(context2, ZoneGazeUtils.singletonListOf(serverId));
        } else {
            long startedAt = System.currentTimeMillis();
            pending.put(serverId, new PendingOperation(serverId, label, startedAt));
            Context context3 = this.getContext();
            context3.getClass();
            SharedPreferences p = context3.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE);
            Set<String> currentServerIds = p.getStringSet("pending_server_ids", Collections.EMPTY_SET);
            if (currentServerIds == null) {
                currentServerIds = Collections.EMPTY_SET;
            }
            // The returned set is copied because it must not be modified; the copy with the new id
            // is what gets written back.
            LinkedHashSet<String> mutable = new LinkedHashSet<>(currentServerIds);
            mutable.add(serverId);
            // The id, label and start time go into one edit so they are written together, under
            // the same keys the constructor restores from.
            p.edit()
                    .putStringSet("pending_server_ids", (Set<String>) mutable)
                    .putString("pending_label_" + serverId, label)
                    .putLong("pending_started_" + serverId, startedAt)
                    .apply();
        }
        // Without a snapshot, the entry is only recorded and persisted; it appears at the next
        // render.
        ServerSnapshot resultsCurrent = this.snapshot;
        if (resultsCurrent != null) {
            this.render(resultsCurrent, false);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Insets are requested again each time the view is attached, so DashboardInsetsListener
        // recomputes the paddings for the current window.
        this.requestApplyInsets();
    }

    public final void setStatus(String message) {
        // A null message throws NullPointerException before reaching the panel. Unlike
        // setRefreshState, this leaves the buttons and spinner untouched.
        message.getClass();
        this.statusPanel.setStatus(message);
    }
}
