/*
 * Callback that maps an integer kind, fixed at construction, to one dashboard command on the
 * MainActivity held by the LayoutBuilder. Kinds 0 through 19 each pick a case: requesting the
 * run-command permission, copying commands or written setup steps to the clipboard, starting
 * Termux tasks under a status line, opening the system folder picker, copying the stored SSH
 * public key, or opening web pages; any other value launches Termux. Every branch returns
 * ViewHelper.UNIT, and several report their outcome through the dashboard status line.
 */
package unnamed;

import android.content.Intent;

import com.pelmetix.app.MainActivity;

public final class MainActivityAction implements Callback {
    public final int kind;
    public final LayoutBuilder builder;

    /**
     * The kind is not checked here; an out-of-range value only shows up in call, which routes it
     * to the default case.
     */
    public MainActivityAction(LayoutBuilder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        LayoutBuilder builder = this.builder;
        // Each case casts builder.activity to MainActivity, so this callback throws
        // ClassCastException if the builder belongs to any other activity.
        switch (kind) {
            case 0:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    DashboardView dashboard = activity.dashboard;
                    // The explanation is put on the status line before the permission request is
                    // made.
                    dashboard.setStatus("Orbit Desk needs the Termux Run Command permission to install and check the local runtime, start and stop Orbit Desk, and read setup status. It does not grant Git passwords or tokens.");
                    // Request code 42 is what the activity's permission-result callback receives
                    // to identify this request; this method does not handle the outcome.
                    activity.requestPermissions(new String[]{"com.termux.permission.RUN_COMMAND"}, 42);
                    return ViewHelper.UNIT;
                }
            case 1:
                ((MainActivity) builder.activity).copyTermuxSetting();
                return ViewHelper.UNIT;
            case 2:
                ((MainActivity) builder.activity).openOverlaySettings();
                return ViewHelper.UNIT;
            case 3:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    // The command is copied, not run; the user pastes it into Termux, as the
                    // status line tells them.
                    activity.copyToClipboard("Termux package repair command", "termux-change-repo; apt update && apt full-upgrade -y");
                    DashboardView dashboard = activity.dashboard;
                    dashboard.setStatus("Termux repair command copied. Paste it in Termux.");
                    return ViewHelper.UNIT;
                }
            case 4:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    // Task kind 5 of ActionTask runs under this status; the number selects
                    // behaviour inside ActionTask, not here.
                    activity.runTermuxAction("Checking Termux connection...", new ActionTask(activity, 5));
                    return ViewHelper.UNIT;
                }
            case 5:
                ((MainActivity) builder.activity).openOverlaySettings();
                return ViewHelper.UNIT;
            case 6:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    // As with the connection check, the status text and an ActionTask go to
                    // runTermuxAction together; kind 10 does the same with task 4.
                    activity.runTermuxAction("Sending setup command to Termux...", new ActionTask(activity, 3));
                    return ViewHelper.UNIT;
                }
            case 7:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    // The full step list and permission help go to the clipboard as one string
                    // under a descriptive label; only a short confirmation appears on screen.
                    activity.copyToClipboard("Orbit Desk Android setup",
                            "1. Install compatible Termux from F-Droid or GitHub releases.\n   Play Store Termux may not expose Run Command permission. If you installed Play Store Termux, uninstall it first.\n2. Open compatible Termux once and wait for its first-start setup to finish.\n3. Tap Grant permission. This opens Orbit Desk app info, not Termux app info. Open Permissions, then Additional permissions, then allow Run commands in Termux environment.\n   If Additional permissions is missing, replace Play Store Termux with F-Droid/GitHub Termux, then reinstall/update Orbit Desk.\n4. Copy the Termux command from Orbit Desk, paste it in Termux, and press Enter.\n   This command only enables external commands. It does not install or start Orbit Desk.\n5. Force close Termux fully, reopen it, return to Orbit Desk, then tap Check connection.\n6. Tap Setup / Update. If Termux opens, finish any key prompts there, then return to Orbit Desk.\n   Setup upgrades Termux packages, installs Node, Git, build tools, and the bundled Orbit Desk runtime.\n7. Add your Git account in the Termux runtime card. Name/email are used for commits, and SSH keys are used for remote repositories.\n   This writes global Termux Git config so all project folders can use it. Orbit Desk does not store Git passwords or tokens.\n8. To use /sdcard or Android storage folders, tap Run storage setup in Orbit Desk and approve file access.\n   If the button cannot run it, copy the storage setup command and paste it in Termux.\n9. Choose or save a Termux project folder.\n10. After setup is ready, tap Start, then Open. Orbit Desk opens the selected project route.\n11. To use Orbit Desk IDE, tap Start on the Orbit Desk IDE card. The app installs code-server in Termux if needed, then opens the IDE inside Orbit Desk.\n\nPermission help:\nGrant permission opens Orbit Desk app info, not Termux app info.\nGive the permission to Orbit Desk: Permissions > Additional permissions > Run commands in Termux environment.\nIf Android says no permission found, the current Termux build is not exposing RUN_COMMAND. Use F-Droid or GitHub Termux, not Play Store Termux.\nAfter replacing Termux, reinstall/update this Orbit Desk APK and reopen it.\nSetup logs are stored in Termux at ~/orbit-desk/logs/setup.log.\nIf Termux shows Process completed, press Enter in Termux to close that session.\nTermux may need manual key presses to finish setup.\nStart becomes active only after permission is granted, Termux connection works, and Setup / Update finishes.");
                    DashboardView dashboard = activity.dashboard;
                    dashboard.setStatus("Setup steps copied.");
                    return ViewHelper.UNIT;
                }
            case 8:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    try {
                        // The picker's result comes back to the activity's onActivityResult with
                        // request code 43, not to this method.
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        // read, write, persistable and prefix URI grants
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                        activity.startActivityForResult(intent, 43);
                    } catch (Exception e) {
                        DashboardView dashboard = activity.dashboard;
                        String message = e.getMessage();
                        dashboard.setStatus(message == null ? "Could not open Android folder picker." : message);
                    }
                    return ViewHelper.UNIT;
                }
            // Kinds 9 and 13 through 19 only pass a fixed web address to the activity's openUrl.
            case 9:
                ((MainActivity) builder.activity)
                        .openUrl("https://github.com/termux/termux-app/releases/download/v0.118.3/termux-app_v0.118.3%2Bgithub-debug_universal.apk");
                return ViewHelper.UNIT;
            case 10:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    activity.runTermuxAction("Opening storage setup in Termux...", new ActionTask(activity, 4));
                    return ViewHelper.UNIT;
                }
            case 11:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    // Copied rather than run, so the user must paste it into Termux and grant file
                    // access themselves; kind 10 instead hands storage setup to an ActionTask.
                    activity.copyToClipboard("Termux storage setup command", "termux-setup-storage");
                    DashboardView dashboard = activity.dashboard;
                    dashboard.setStatus("Storage setup copied. Paste it in Termux, then allow file access.");
                    return ViewHelper.UNIT;
                }
            case 12:
                {
                    MainActivity activity = (MainActivity) builder.activity;
                    // The stored state is read on each click rather than at construction.
                    String publicKey = ZoneGazeUtils.loadProbeState(activity).gitPublicKey;
                    // Null becomes empty text so the single blank check below covers both a
                    // missing key and a blank one.
                    if (publicKey == null) {
                        publicKey = "";
                    }
                    if (StringUtils.isBlank(publicKey)) {
                        DashboardView dashboard = activity.dashboard;
                        dashboard.setStatus("No SSH public key found. Tap Generate SSH key first.");
                    } else {
                        // Only a non-blank key reaches the clipboard, under its own label.
                        activity.copyToClipboard("Git SSH public key", publicKey);
                        DashboardView dashboard = activity.dashboard;
                        dashboard.setStatus("SSH public key copied.");
                    }
                    return ViewHelper.UNIT;
                }
            case 13:
                ((MainActivity) builder.activity).openUrl("https://orbitdesk.example/OrbitDesk-debug.apk");
                return ViewHelper.UNIT;
            case 14:
                ((MainActivity) builder.activity).openUrl("https://f-droid.org/en/packages/com.termux/");
                return ViewHelper.UNIT;
            case 15:
                ((MainActivity) builder.activity).openUrl("https://github.com/termux/termux-app/releases");
                return ViewHelper.UNIT;
            case 16:
                ((MainActivity) builder.activity).openUrl("https://termux.dev/en/docs/apps/termux/");
                return ViewHelper.UNIT;
            case 17:
                ((MainActivity) builder.activity).openUrl("https://github.com/termux/termux-app");
                return ViewHelper.UNIT;
            case 18:
                ((MainActivity) builder.activity).openUrl("https://play.google.com/store/apps/details?id=com.termux");
                return ViewHelper.UNIT;
            case 19:
                ((MainActivity) builder.activity)
                        .openUrl("https://github.com/termux/termux-app/releases/download/v0.118.3/termux-app_v0.118.3%2Bgithub-debug_universal.apk");
                return ViewHelper.UNIT;
            // Any kind outside 0 to 19, including negatives, falls through to launching Termux.
            default:
                ((MainActivity) builder.activity).launchTermux();
                return ViewHelper.UNIT;
        }
    }
}
