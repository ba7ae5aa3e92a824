/*
 * Turns numeric action codes from the Termux setup UI into calls on the owner's MainActivity.
 * Depending on the code, it opens a Termux release download, launches Termux, copies setup
 * instructions to the clipboard, or opens overlay settings. Other codes switch to the ports page,
 * run a connection check or setup through runTermuxAction, copy the Termux setting, or request the
 * Run Command permission. Several codes share a behavior, and every path returns ViewHelper.UNIT.
 */
package unnamed;

import com.pelmetix.app.MainActivity;

public final class MainActions implements Callback {
    /**
     * Fixed at construction; it alone picks the branch in call().
     */
    public final int action;
    /**
     * Provides both the activity that does the work and the state callback used for page changes.
     */
    public final ServerViewBuilder owner;

    public MainActions(ServerViewBuilder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public Object call() {

        switch (action) {
            // Codes 6 and 10 open the same Termux release APK download link.
            case 6:
                owner.activity.openUrl("https://github.com/termux/termux-app/releases/download/v0.118.3/termux-app_v0.118.3%2Bgithub-debug_universal.apk");
                return ViewHelper.UNIT;
            // Codes 3 and 1 both just launch Termux.
            case 3: {
                owner.activity.launchTermux();
                return ViewHelper.UNIT;
            }
            // Copies the full setup and permission guide under the clipboard label "ZoneGaze Flow
            // Android setup". The status line below then confirms the copy.
            case 9: {
                owner.activity.copyToClipboard(
                        "ZoneGaze Flow Android setup",
                        "1. Install compatible Termux from F-Droid or GitHub releases.\n"
                                + "   Play Store Termux may not expose Run Command permission. If you installed Play Store Termux, uninstall it first.\n"
                                + "2. Open compatible Termux once and wait for its first-start setup to finish.\n"
                                + "3. Tap Grant permission. This opens ZoneGaze Flow app info, not Termux app info. Open Permissions, then Additional permissions, then allow Run commands in Termux environment.\n"
                                + "   If Additional permissions is missing, replace Play Store Termux with F-Droid/GitHub Termux, then reinstall/update ZoneGaze Flow.\n"
                                + "4. Copy the Termux command from ZoneGaze Flow, paste it in Termux, and press Enter.\n"
                                + "   This command only enables external commands. It does not install or start ZoneGaze Flow.\n"
                                + "5. Force close Termux fully, reopen it, return to ZoneGaze Flow, then tap Check connection.\n"
                                + "6. Tap Setup / Update. If Termux opens, finish any key prompts there, then return to ZoneGaze Flow.\n"
                                + "   Setup upgrades Termux packages, installs Node, Git, build tools, and the bundled ZoneGaze Flow runtime.\n"
                                + "7. Add your Git account in the Termux runtime card. Name/email are used for commits, and SSH keys are used for remote repositories.\n"
                                + "   This writes global Termux Git config so all project folders can use it. ZoneGaze Flow does not store Git passwords or tokens.\n"
                                + "8. To use /sdcard or Android storage folders, tap Run storage setup in ZoneGaze Flow and approve file access.\n"
                                + "   If the button cannot run it, copy the storage setup command and paste it in Termux.\n"
                                + "9. Choose or save a Termux project folder.\n"
                                + "10. After setup is ready, tap Start, then Open. ZoneGaze Flow opens the selected project route.\n"
                                + "11. To use ZoneGaze Flow IDE, tap Start on the ZoneGaze Flow IDE card. The app installs code-server in Termux if needed, then opens the IDE inside ZoneGaze Flow.\n\n"
                                + "Permission help:\n"
                                + "Grant permission opens ZoneGaze Flow app info, not Termux app info.\n"
                                + "Give the permission to ZoneGaze Flow: Permissions > Additional permissions > Run commands in Termux environment.\n"
                                + "If Android says no permission found, the current Termux build is not exposing RUN_COMMAND. Use F-Droid or GitHub Termux, not Play Store Termux.\n"
                                + "After replacing Termux, reinstall/update this ZoneGaze Flow APK and reopen it.\n"
                                + "Setup logs are stored in Termux at ~/zonegaze-flow/logs/setup.log.\n"
                                + "If Termux shows Process completed, press Enter in Termux to close that session.\n"
                                + "Termux may need manual key presses to finish setup.\n"
                                + "Start becomes active only after permission is granted, Termux connection works, and Setup / Update finishes."
                );
                MainActivity activity = owner.activity;
                activity.dashboard.setStatus("Setup steps copied.");
                return ViewHelper.UNIT;
            }
            case 4: {
                owner.activity.openOverlaySettings();
                return ViewHelper.UNIT;
            }
            case 7: {
                ((Callback1) owner.state).call(Page.PORTS);
                return ViewHelper.UNIT;
            }
            // Codes 8 and 2 both run the Termux connection check.
            case 8:
            case 2: {
                MainActivity activity = owner.activity;
                // getClass() serves as a null check: a null activity fails here, before any work
                // is scheduled.
                activity.getClass();
                // The message is handed to runTermuxAction together with ActionTask code 5, which
                // selects the connection check.
                activity.runTermuxAction("Checking Termux connection...", new ActionTask(activity, 5));
                return ViewHelper.UNIT;
            }
            case 10: {
                owner.activity.openUrl("https://github.com/termux/termux-app/releases/download/v0.118.3/termux-app_v0.118.3%2Bgithub-debug_universal.apk");
                return ViewHelper.UNIT;
            }
            case 5: {
                MainActivity activity = owner.activity;
                activity.getClass();
                // Same pattern as the connection check, but ActionTask code 3 sends the setup
                // command instead.
                activity.runTermuxAction("Sending setup command to Termux...", new ActionTask( activity, 3));
                return ViewHelper.UNIT;
            }
            case 1: {
                owner.activity.launchTermux();
                return ViewHelper.UNIT;
            }
            case 0: {
                // Code 0 copies the Termux setting through the activity.
                owner.activity.copyTermuxSetting();
                return ViewHelper.UNIT;
            }
            // Any code not listed, including negative ones, explains the permission first and then
            // asks for it. The answer comes back to the activity's permission-result callback with
            // request code 42.
            default: {
                MainActivity activity = owner.activity;
                activity.dashboard.setStatus("ZoneGaze Flow needs the Termux Run Command permission to install and check the local runtime, start and stop ZoneGaze Flow, and read setup status. It does not grant Git passwords or tokens.");
                activity.requestPermissions(new String[]{"com.termux.permission.RUN_COMMAND"}, 42);
            }
        }
        // Only the default branch reaches this return; every case returns early.
        return ViewHelper.UNIT;
    }
}
