/*
 * Exercises the Termux card's launch-folder and Git-account controls, with the runtime set up and
 * the card opened in setUp. A folder can be typed or chosen through the document-tree picker, and
 * both routes must end as a path Termux can use. The Git account goes into Termux's global Git
 * config and its email into shared preferences. An SSH key generated in Termux is then copied as
 * one line.
 */
package com.pelmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;


/**
 * The launch folder and the Git account, which the Termux card offers once the runtime is set up.
 */
public class RuntimeSettingsTest extends AppTestBase {
    @Before
    public void setUp() throws Exception {
        AppHarness.setUpRuntime(termux, activity);
        AppHarness.tap(activity, "Termux");
    }

    /**
     * Taps Choose folder and answers the picker with the given result code and tree URI, passing
     * no data Intent when the URI is null. Returns the screen text read before settling.
     */
    private String pick(int resultCode, String treeUri) throws Exception {
        AppHarness.tap(activity, "Choose folder");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.intent.action.OPEN_DOCUMENT_TREE", picker.intent.getAction());
        // Delivered straight, so that no refresh replaces the status before it is read.
        activity.onActivityResult(picker.requestCode, resultCode, treeUri == null ? null : new Intent().setData(Uri.parse(treeUri)));
        // The screen is captured before settle so that the status line from this result is the one
        // returned.
        String screen = AppHarness.screen(activity);
        AppHarness.settle(activity);
        return screen;
    }

    @Test
    public void launchFolderIsTypedOrPickedAndTurnedIntoATermuxPath() throws Exception {
        // The surrounding spaces are typed on purpose, and the saved path must come back trimmed.
        AppHarness.type(activity, "~/zonegaze-flow/workspace", "  ~/projects/demo ");
        assertTrue(AppHarness.tap(activity, "Save launch folder").contains("Project folder saved: ~/projects/demo"));
        AppHarness.settle(activity);
        assertEquals("~/projects/demo", activity.dashboard.snapshot.projectPath);

        // An external-storage tree on the primary volume maps to a /sdcard path. A
        // downloads-provider tree has no such path and is refused with its own message.
        assertTrue(pick(Activity.RESULT_OK, "content://com.android.externalstorage.documents/tree/primary%3AProjects%2Fdemo")
                .contains("Project folder saved: /sdcard/Projects/demo"));
        assertEquals("/sdcard/Projects/demo", activity.controller.getProjectPath());
        // A cancelled picker saves nothing and reports that no folder was chosen.
        assertTrue(pick(Activity.RESULT_CANCELED, null).contains("No project folder selected."));
        assertTrue(pick(Activity.RESULT_OK, "content://com.android.providers.downloads.documents/tree/downloads")
                .contains("Selected Android folder is not available to Termux."));
    }

    @Test
    public void gitAccountIsSavedInTermuxAndTheSshKeyIsMadeAndCopied() throws Exception {
        // Copying before any key exists gives the generate-first advice.
        AppHarness.tap(activity, "Copy SSH public key");
        assertTrue(AppHarness.screen(activity).contains("No SSH public key found. Tap Generate SSH key first."));

        AppHarness.type(activity, "Name", "Ada Lovelace");
        AppHarness.type(activity, "Email", "ada@example.org");
        AppHarness.tap(activity, "Save Git account");
        AppHarness.settle(activity);
        // The identity is checked through Termux itself and through the refreshed snapshot, not
        // only the stored preferences.
        AppHarness.refresh(termux, activity);
        assertEquals("Ada Lovelace\nada@example.org\n", termux.shell("git config --global user.name; git config --global user.email"));
        assertEquals("ada@example.org", activity.getSharedPreferences("zonegaze_flow_git_account", 0).getString("email", null));
        assertTrue(activity.dashboard.snapshot.termux.gitIdentityConfigured);

        AppHarness.tap(activity, "Generate SSH key");
        AppHarness.settle(activity);
        AppHarness.pass(termux, activity, 6);
        assertTrue(activity.dashboard.snapshot.termux.gitSshKeyConfigured);
        AppHarness.tap(activity, "Copy SSH public key");
        // The copied key must be a single ed25519 line whose comment is the saved email.
        assertTrue(AppHarness.clipboard(activity).matches("ssh-ed25519 \\S+ ada@example.org"));
    }
}
