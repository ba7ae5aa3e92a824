/*
 * Runs the dashboard screen that starts, stops and opens services run through Termux, and walks
 * the user through Termux permissions and setup. onCreate builds the FlowController and
 * DashboardView, and every resume starts a status refresh. Refreshes and service actions run on
 * named daemon threads, while follow-up polls and retries are posted to uiHandler on the main
 * looper. A start or stop stays pending in pendingKeys and the dashboard's pending operations
 * until a snapshot shows the service URL has appeared or gone. onDestroy clears uiHandler so no
 * queued poll fires after the screen is gone.
 */
package com.pelmetix.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.List;

import unnamed.ActionTask;
import unnamed.Callback;
import unnamed.CollectionUtils;
import unnamed.DashboardView;
import unnamed.DeferredTask;
import unnamed.FlowController;
import unnamed.GitSetupTask;
import unnamed.MultiTask;
import unnamed.PendingOperation;
import unnamed.ScrollRunnable;
import unnamed.ServerSnapshot;
import unnamed.ServerState;
import unnamed.StatusRefreshTask;
import unnamed.StringUtils;
import unnamed.ZoneGazeUtils;

public final class MainActivity extends Activity {

    /**
     * Bound to the main looper, so delayed polls and retries posted here run on the UI thread;
     * onDestroy drops every callback queued on it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the ids of servers with a retry chain in progress; scheduleRetry adds an id on attempt
     * 60 and removes it once attempts reach zero, so one server never gets two chains at once.
     */
    public final LinkedHashSet pendingKeys = new LinkedHashSet();
    public FlowController controller;
    public DashboardView dashboard;
    /**
     * Cleared in onCreate and set in onDestroy, so it is true only once the activity has been
     * destroyed.
     */
    public boolean destroyed;
    /**
     * Lets scheduleNextPoll queue only one 2.5 s connection recheck while setup has not succeeded;
     * it is reset on resume and before each user action so a new recheck can be queued.
     */
    public boolean retryPending;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        controller = new FlowController(this);
        dashboard = new DashboardView(this, this);
        setContentView(dashboard);
        DashboardView view = dashboard;
        if (view == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        // The key matches the one written in onSaveInstanceState, and a fresh start with no saved
        // state reads 0.
        int scrollY = savedInstanceState == null ? 0 : savedInstanceState.getInt("zone_dashboard_scroll_y", 0);
        // A saved offset of 0 needs no restore; otherwise the scroll is posted to the scroll
        // view's queue instead of being applied at once.
        if (scrollY > 0) {
            view.scrollView.post(new ScrollRunnable(view, scrollY));
        }
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume starts a new poll cycle, so the single-recheck guard is reset before the
        // refresh.
        retryPending = false;
        setStatusAndRefresh("Checking ports...");
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 42 is handled here, and on a grant the status text names the Termux
        // Run Command permission.
        if (requestCode != 42) {
            return;
        }
        Integer firstResult = grantResults.length == 0 ? null : Integer.valueOf(grantResults[0]);
        // An empty result array, as when the request is
        // cancelled, counts as denied.
        if (firstResult != null && firstResult.intValue() == PackageManager.PERMISSION_GRANTED) {
            setStatusAndRefresh("Termux Run Command permission granted. Checking connection...");
            return;
        }
        DashboardView view = dashboard;
        if (view == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        view.setStatus("Permission still needs approval. Open Permissions, then Additional permissions, then allow Run commands in Termux environment.");
        // After a denial the guidance text is shown and the app's system details page is opened so
        // the user can allow the permission by hand.
        Intent appSettingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        appSettingsIntent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(appSettingsIntent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        DashboardView view;
        super.onActivityResult(requestCode, resultCode, data);

        // 43 is the folder-picker request; any result but RESULT_OK means no
        // folder was chosen.
        if (requestCode == 43) {
            if (resultCode != RESULT_OK) {
                view = dashboard;
                if (view == null) {
                    ZoneGazeUtils.throwLateinit("dashboard");
                    throw null;
                }
                view.setStatus("No project folder selected.");
                return;
            }
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                view = dashboard;
                if (view == null) {
                    ZoneGazeUtils.throwLateinit("dashboard");
                    throw null;
                }
                view.setStatus("No project folder selected.");
                return;
            }
            // Only the read and write grant bits are kept. Persisting them lets the chosen folder
            // URI stay usable after the app restarts, and a result with neither bit skips the
            // call.
            int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (flags != 0) {
                try {
                    getContentResolver().takePersistableUriPermission(uri, flags);
                } catch (SecurityException ignored) {
                    // Some providers do not grant persistable permissions.
                }
            }
            // The picked URI string is mapped to a storage path, and a null result means Termux
            // cannot use that folder, so nothing is saved.
            String storagePath = ZoneGazeUtils.resolveStoragePath(uri.toString());
            if (storagePath == null) {
                view = dashboard;
                if (view == null) {
                    ZoneGazeUtils.throwLateinit("dashboard");
                    throw null;
                }
                view.setStatus("Selected Android folder is not available to Termux.");
                return;
            }
            FlowController controller = this.controller;
            if (controller == null) {
                ZoneGazeUtils.throwLateinit("controller");
                throw null;
            }
            // The status shows the value returned by saveProjectPath, which may differ from
            // storagePath, and then a refresh starts.
            setStatusAndRefresh("Project folder saved: ".concat(controller.saveProjectPath(storagePath)));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        DashboardView view = dashboard;
        if (view == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        // Saves the current scroll offset under the key that onCreate reads back.
        outState.putInt("zone_dashboard_scroll_y", view.scrollView.getScrollY());
        super.onSaveInstanceState(outState);
    }

    public final void setStatusAndRefresh(String status) {
        DashboardView view = dashboard;
        if (view == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        // Shows the status with the refresh flag set, then runs ActionTask mode 0 on a daemon
        // thread named "zone-server-refresh" so the UI thread is not blocked.
        view.setRefreshState(status, true);
        ZoneGazeUtils.startDaemonThread("zone-server-refresh", new ActionTask(this, 0), 23);
    }

    public final void startService(ServerState service) {
        String id;
        id = service.definition.id;
        // Only the two known service ids are handled and any other id does nothing. Start uses
        // ActionTask modes 6 and 7, and stop uses modes 8 and 9.
        if (id.equals("zonegaze-flow")) {
            DashboardView view = dashboard;
            if (view == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            // The "Starting" label must match the literal that isTransitionPending compares
            // against, or the pending state is never checked.
            view.updatePending("zonegaze-flow", "Starting");
            runServiceAction("zonegaze-flow", "Starting ZoneGaze Flow...", "Starting", new ActionTask(this, 6));
            return;
        } else if (id.equals("zone-ide")) {
            DashboardView view = dashboard;
            if (view == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            view.updatePending("zone-ide", "Starting");
            runServiceAction("zone-ide", "Starting ZoneGaze Flow IDE...", "Starting", new ActionTask(this, 7));
            return;
        } else {
            return;
        }
    }

    public final void stopService(ServerState service) {
        String id;
        id = service.definition.id;
        if (id.equals("zonegaze-flow")) {
            DashboardView view = dashboard;
            if (view == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            // The "Stopping" label is what isTransitionPending tests against a still-present URL.
            view.updatePending("zonegaze-flow", "Stopping");
            runServiceAction("zonegaze-flow", "Stopping ZoneGaze Flow...", "Stopping", new ActionTask(this, 8));
            return;
        } else if (id.equals("zone-ide")) {
            DashboardView view = dashboard;
            if (view == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            view.updatePending("zone-ide", "Stopping");
            runServiceAction("zone-ide", "Stopping ZoneGaze Flow IDE...", "Stopping", new ActionTask(this, 9));
            return;
        } else {
            return;
        }
    }

    public final void openServiceUi(ServerState service) {
        String url;
        url = service.url;
        // A service with no URL is not running, so there is nothing to open.
        if (url == null) {
            return;
        }
        // Only the IDE service gets a password, and every other service opens without one.
        if (!service.definition.id.equals("zone-ide")) {
            openWebView(url, null);
            return;
        }
        FlowController controller = this.controller;
        if (controller == null) {
            ZoneGazeUtils.throwLateinit("controller");
            throw null;
        }
        // The IDE password is kept in its own preferences file so the same value is reused on
        // later opens.
        SharedPreferences prefs = controller.activity.getSharedPreferences("zonegaze_flow_ide", Context.MODE_PRIVATE);
        String password = prefs.getString("password", null);
        if (password == null || StringUtils.isBlank(password)) {
            // Generate and remember a random password for the IDE on first use.
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            // 24 random bytes in URL-safe Base64 with no padding and no line wrap give exactly 32
            // characters (24 × 4 / 3).
            password = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString("password", password).apply();
            password.getClass();
        }
        openWebView(url, password);
    }

    public final void openWebView(String url, String password) {
        Intent intent = new Intent(this, WebActivity.class).putExtra("com.pelmetix.app.URL", url);
        // A null or blank password is left off the intent, so WebActivity gets only the URL.
        if (password != null && !StringUtils.isBlank(password)) {
            intent.putExtra("com.pelmetix.app.CODE_SERVER_PASSWORD", password);
        }
        startActivity(intent);
    }

    public final void openOverlaySettings() {
        FlowController controller = this.controller;
        if (controller == null) {
            ZoneGazeUtils.throwLateinit("controller");
            throw null;
        }
        controller.termux.getClass();
        // Opens the system overlay-permission screen for the Termux package, not for this app.
        startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:com.termux")));
    }

    public final void openUrl(String url) {
        FlowController controller = this.controller;
        if (controller == null) {
            ZoneGazeUtils.throwLateinit("controller");
            throw null;
        }
        controller.termux.getClass();
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    public final void copyTermuxSetting() {
        SharedPreferences prefs = getSharedPreferences("zonegaze_flow_termux_launch", Context.MODE_PRIVATE);
        // The copied flag is saved before the clipboard write.
        prefs.edit().putBoolean("external_apps_command_copied", true).apply();
        // The command appends "allow-external-apps = true" only when grep finds no such line, so
        // pasting it twice does not add a second line.
        copyToClipboard("Termux external app setting", "mkdir -p ~/.termux; touch ~/.termux/termux.properties; grep -Eq '^[[:space:]]*allow-external-apps[[:space:]]*=[[:space:]]*true' ~/.termux/termux.properties || printf '\\nallow-external-apps = true\\n' >> ~/.termux/termux.properties; termux-reload-settings 2>/dev/null || true; printf '\\nZoneGaze Flow Termux setting is ready. Force close Termux fully, reopen it, then return to ZoneGaze Flow and tap Check connection.\\n'");
        DashboardView view = dashboard;
        if (view == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        view.setStatus("Termux setting copied. Paste it in Termux, force close Termux, reopen it, then check connection.");
        setStatusAndRefresh("Termux setting copied.");
    }

    public final void launchTermux() {
        Intent intent;
        FlowController controller = this.controller;
        if (controller == null) {
            ZoneGazeUtils.throwLateinit("controller");
            throw null;
        }
        // A null launch intent means the package manager has no launchable Termux, and the user is
        // told it is not installed.
        intent = ((MainActivity) controller.termux.activity).getPackageManager().getLaunchIntentForPackage("com.termux");
        if (intent == null) {
            DashboardView view = dashboard;
            if (view == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            view.setStatus("Termux is not installed.");
            return;
        } else {
            SharedPreferences prefs = getSharedPreferences("zonegaze_flow_termux_launch", Context.MODE_PRIVATE);
            // Records that Termux was opened for setup before handing control to it.
            prefs.edit().putBoolean("opened_for_setup", true).apply();
            startActivity(intent);
            return;
        }
    }

    public final void runServiceAction(String id, String status, String actionName, Callback action) {
        // User-started actions reset the recheck guard so the next snapshot may queue a new
        // recheck.
        retryPending = false;
        DashboardView view = dashboard;
        if (view == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        view.setRefreshState(status, true);
        // The action runs on a daemon thread named "zone-server-action", and GitSetupTask gets the
        // action, this activity, the action name and the service id.
        ZoneGazeUtils.startDaemonThread("zone-server-action", new GitSetupTask(action, this, actionName, id), 23);
    }

    public final void runTermuxAction(String status, Callback action) {
        retryPending = false;
        DashboardView view = dashboard;
        if (view == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        view.setRefreshState(status, true);
        // Termux actions run on their own "zone-termux-action" thread through MultiTask mode 6.
        ZoneGazeUtils.startDaemonThread("zone-termux-action", new MultiTask(action, this, 6), 23);
    }

    public final void scheduleNextPoll(ServerSnapshot snapshot) {
        // While setup is running, a poll with ActionTask mode 10 is queued every 5 s and the
        // recheck guard is cleared.
        if (snapshot.termux.setup.running) {
            retryPending = false;
            uiHandler.postDelayed(new DeferredTask(this, new ActionTask(this, 10), 0), 5000L);
            return;
        }
        // A null succeeded counts as not succeeded. One recheck is queued 2.5 s later, and
        // retryPending blocks more until something resets it.
        if (snapshot.termux.canCheckConnection && !ZoneGazeUtils.equalsNullSafe(snapshot.termux.setup.succeeded, Boolean.TRUE) && !retryPending) {
            retryPending = true;
            uiHandler.postDelayed(new DeferredTask(this, new ActionTask(this, 1), 0), 2500L);
        } else if (snapshot.termux.commandBridgeChecking) {
            // While the command bridge is still being checked, a poll is queued every 2.5 s with
            // no guard, so the next snapshot queues it again.
            uiHandler.postDelayed(new DeferredTask(this, new ActionTask(this, 2), 0), 2500L);
        }
    }

    public final void scheduleRetry(int attempt, String serverId, String label) {
        // When attempts run out, the server stops being tracked and its pending label is cleared.
        if (attempt <= 0) {
            pendingKeys.remove(serverId);
            DashboardView view = dashboard;
            if (view == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            view.updatePending(serverId, null);
            return;
        }
        // The first attempt only starts when the server is not already being tracked.
        if (attempt != 60 || pendingKeys.add(serverId)) {
            // Each step runs StatusRefreshTask with the current attempt count 2000 ms later.
            uiHandler.postDelayed(new DeferredTask(this, new StatusRefreshTask(this, serverId, label, attempt, 1), 0), 2000L);
        }
    }

    public final void checkServiceStates(ServerSnapshot snapshot) {
        DashboardView dashboardView = dashboard;
        if (dashboardView == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        // For each pending start or stop whose result is not yet visible in the snapshot, a retry
        // chain is started at attempt 60.
        for (PendingOperation op : (List<PendingOperation>) CollectionUtils.toList(dashboardView.pendingOperations.values())) {
            if (isTransitionPending(op.serverId, op.label, snapshot)) {
                scheduleRetry(60, op.serverId, op.label);
            }
        }
    }

    public static ServerState findService(String serviceId, ServerSnapshot snapshot) {
        // Zone services are searched before other services and the first id match wins; no match
        // returns null.
        for (ServerState service : (List<ServerState>) CollectionUtils.plus(snapshot.zone, snapshot.other)) {
            if (service.definition.id.equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    /**
     * label is the pending action name: "Starting" checks currentUrl == null and "Stopping" checks
     * currentUrl != null; any other value returns false.
     */
    public static boolean isTransitionPending(String serverId, String label, ServerSnapshot snapshot) {
        ServerState service = findService(serverId, snapshot);
        // An unknown server id counts as not pending, so its retry chain is not started.
        if (service == null) {
            return false;
        }

        String currentUrl = service.url;
        // For example, "Starting" with a null URL returns true because the service is not up yet,
        // while "Starting" with a URL set returns false.
        if (ZoneGazeUtils.equalsNullSafe(label, "Starting")) {
            return currentUrl == null;
        } else {
            return ZoneGazeUtils.equalsNullSafe(label, "Stopping") && currentUrl != null;
        }
    }

    public final void copyToClipboard(String label, String value) {
        Object clipboardService = getSystemService("clipboard");
        // Fails fast if the clipboard service is null, before the cast to ClipboardManager.
        clipboardService.getClass();
        ClipboardManager manager = (ClipboardManager) clipboardService;
        manager.setPrimaryClip(ClipData.newPlainText(label, value));
    }
}
