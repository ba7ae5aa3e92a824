/*
 * Runs MainActivity under Robolectric as a single JUnit test, started from main, then reads
 * commands from standard input until end of input or quit, printing the visible views as text
 * after each. Screens form a stack of activity controllers, and commands act on the top one. After
 * a command that returns true, run lets app time pass in 100 ms steps, waiting each time for
 * Termux work. It then pushes any WebActivity that was started and pops finished screens, but
 * never the last one. A command's exception or assertion error is printed after "!" and the
 * session goes on. The Termux object is installed before the first screen, and its servers are
 * stopped once input ends.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmetix.app.MainActivity;
import com.pelmetix.app.WebActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import unnamed.WebBridge;

/**
 * The start: launches MainActivity in Robolectric with the Termux stand-in and takes typed
 * commands on standard input, printing the screen after each (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Console.Page.class)
public class Console {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Termux termux;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        termux = Termux.install(app);
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        run(0.5);
        print();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                if (command(line.trim())) {
                    run(0.2);
                }
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e.getMessage());
            }
            print();
        }
        termux.stopServers();
    }

    private Activity activity() {
        return screens.peek().get();
    }

    /**
     * Lets app time pass while worker threads and Termux work, then takes what the app started.
     */
    private void run(double seconds) throws Exception {
        for (long left = Math.round(seconds * 1000); left > 0; left -= 100) {
            termux.drain();
            Thread.sleep(30);
            step(100);
        }
        Intent next;
        while ((next = shadowOf(activity()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(WebActivity.class.getName())) {
                screens.push(Robolectric.buildActivity(WebActivity.class, next).setup());
            } else {
                // Another app comes to the front; returning from it resumes this screen.
                System.out.println("> started " + next);
                screens.peek().pause().resume();
            }
        }
        while (activity().isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
        }
    }

    /**
     * Runs the main looper for the given app time; true when a view's animation ended meanwhile.
     */
    private boolean step(long millis) throws Exception {
        Map<View, Animation> animating = new HashMap<>();
        animating(activity().getWindow().getDecorView(), animating);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Android's drawing ends a view's finished animation with the view's own onAnimationEnd;
        // Robolectric runs the animation and clears it but draws nothing, so the call is made here.
        boolean ended = false;
        for (Map.Entry<View, Animation> entry : animating.entrySet()) {
            if (entry.getKey().getAnimation() != entry.getValue() && entry.getValue().hasEnded()) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(entry.getKey());
                ended = true;
            }
        }
        return ended;
    }

    private boolean command(String line) throws Exception {
        String word = line.split(" ", 2)[0];
        String rest = line.length() > word.length() ? line.substring(word.length() + 1).trim() : "";
        Activity activity = activity();
        ShadowActivity shadow = shadowOf(activity);
        switch (word) {
            case "screen":
                return false;
            case "tap":
                // "tap Start #2" taps the second view that shows Start.
                int nth = rest.matches(".* #\\d+") ? Integer.parseInt(rest.substring(rest.lastIndexOf('#') + 1)) : 1;
                String text = nth > 1 || rest.matches(".* #1") ? rest.substring(0, rest.lastIndexOf(" #")) : rest;
                java.util.List<View> found = new java.util.ArrayList<>();
                find(activity.getWindow().getDecorView(), text, found);
                if (found.size() < nth) {
                    throw new IllegalArgumentException("nothing shows " + rest);
                }
                View view = found.get(nth - 1);
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return true;
            case "type":
                String[] parts = rest.split("=", 2);
                EditText field = input(activity.getWindow().getDecorView(), parts[0].trim());
                if (field == null) {
                    throw new IllegalArgumentException("no input " + parts[0].trim());
                }
                field.setText(parts.length > 1 ? parts[1].trim() : "");
                return false;
            case "wait":
                run(Double.parseDouble(rest));
                return false;
            case "back":
                activity.onBackPressed();
                return true;
            case "grant":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (word.equals("grant")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                }
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, word.equals("grant") ? 0 : -1);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return true;
            case "pick":
            case "cancel":
                // Robolectric lists every activity started here, the permission dialog among them; only a picker waits to be answered.
                ShadowActivity.IntentForResult picker;
                do {
                    picker = shadow.getNextStartedActivityForResult();
                } while (picker != null && !String.valueOf(picker.intent.getAction()).matches(".*(OPEN_DOCUMENT_TREE|GET_CONTENT)"));
                if (picker == null) {
                    throw new IllegalStateException("nothing is open to pick from");
                }
                Intent data = null;
                if (word.equals("pick")) {
                    // A path on shared storage as the Android picker names it: a folder for the folder picker, else a file.
                    String kind = "android.intent.action.OPEN_DOCUMENT_TREE".equals(picker.intent.getAction()) ? "tree/" : "document/";
                    String relative = rest.replaceFirst("^/sdcard/?", "");
                    data = new Intent().setData(Uri.parse(rest.startsWith("content://") ? rest
                            : "content://com.android.externalstorage.documents/" + kind + Uri.encode("primary:" + relative)));
                }
                shadow.receiveResult(picker.intent, word.equals("pick") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                return true;
            case "choose":
                if (!choose(activity.getWindow().getDecorView(), rest)) {
                    throw new IllegalArgumentException("no drop-down holds " + rest);
                }
                return true;
            case "link":
                WebView linked = ((WebActivity) activity).webView;
                if (!shadowOf(linked).getWebViewClient().shouldOverrideUrlLoading(linked, rest)) {
                    linked.loadUrl(rest);
                }
                return true;
            case "file":
                WebView page = ((WebActivity) activity).webView;
                shadowOf(page).getWebChromeClient().onShowFileChooser(page,
                        uris -> System.out.println("> page gets: " + (uris.length == 0 ? "none" : Arrays.toString(uris))), new FileInput());
                return true;
            case "pull":
                View screen = activity.getWindow().getDecorView();
                long now = SystemClock.uptimeMillis();
                float x = screen.getWidth() / 2f;
                float top = screen.getHeight() / 4f;
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, top, 0));
                for (float y = top; y <= 3 * top; y += 20) {
                    screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
                }
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 3 * top, 0));
                // Until the spinner settles and the refresh starts, not until it answers.
                for (int i = 0; i < 50 && !step(10); i++) {
                }
                return false;
            case "uninstall":
            case "install":
                if (!rest.startsWith("termux")) {
                    throw new IllegalArgumentException("only termux can be installed or uninstalled");
                }
                if (word.equals("install")) {
                    termux.installPackage(rest.substring("termux".length()).trim());
                } else {
                    termux.uninstall();
                }
                return false;
            case "termux":
                String typed = rest.equals("paste") ? clipboard() : rest;
                System.out.print(termux.shell(typed));
                return true;
            case "overlay":
                termux.overlay(rest.equals("allow"));
                return false;
            case "clipboard":
                System.out.println("> clipboard: " + clipboard());
                return false;
            case "js":
                WebBridge bridge = (WebBridge) shadowOf(((WebActivity) activity).webView).getJavascriptInterface("ZoneGazeAndroid");
                String[] call = rest.split(" ", 2);
                if (!call[0].equals("pickDirectory")) {
                    throw new IllegalArgumentException("ZoneGazeAndroid has pickDirectory only");
                }
                bridge.pickDirectory(call.length > 1 ? call[1] : "");
                return true;
            case "png":
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("> saved " + rest);
                return false;
            case "rotate":
                Configuration config = new Configuration(activity.getResources().getConfiguration());
                boolean landscape = config.orientation != Configuration.ORIENTATION_LANDSCAPE;
                config.orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
                screens.peek().configurationChange(config);
                return true;
            default:
                throw new IllegalArgumentException("unknown command " + word);
        }
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : "";
    }

    private static void find(View view, String text, java.util.List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            found.add(view);
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /**
     * Selects the item in the drop-down that holds it, as a user picking it.
     */
    private static boolean choose(View view, String item) {
        for (int i = 0; view instanceof Spinner && i < ((Spinner) view).getCount(); i++) {
            if (item.equals(String.valueOf(((Spinner) view).getItemAtPosition(i)))) {
                ((Spinner) view).setSelection(i);
                return true;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (choose(((ViewGroup) view).getChildAt(i), item)) {
                return true;
            }
        }
        return false;
    }

    private static void animating(View view, Map<View, Animation> found) {
        if (view.getAnimation() != null) {
            found.put(view, view.getAnimation());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            animating(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static EditText input(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print() {
        StringBuilder out = new StringBuilder("---- " + activity().getClass().getSimpleName() + "\n");
        describe(activity().getWindow().getDecorView(), out);
        System.out.print(out);
        System.out.flush();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append("<").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append(">\n");
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            String cookie = CookieManager.getInstance().getCookie(url);
            out.append("(web page ").append(url).append(" · zoom ").append(Math.round(view.getScaleX() * 100)).append("%")
                    .append(cookie == null ? "" : " · cookie " + cookie).append(")\n");
        } else if (view instanceof Spinner) {
            out.append("[").append(view.getContentDescription()).append(": ").append(((Spinner) view).getSelectedItem()).append("]\n");
        } else if (view.isClickable()) {
            StringBuilder label = new StringBuilder();
            describe(view, label, true);
            String text = label.toString().trim().replace("\n", " ");
            out.append("[").append(text.isEmpty() ? view.getContentDescription() : text).append("]\n");
        } else {
            describe(view, out, false);
        }
    }

    /**
     * The WebView's part, which Robolectric's WebView leaves out: each load and reload the app asks
     * for reports its start and finish to the app's clients, and each script the app evaluates is
     * answered once; the page runs no script itself, so the answer is null.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Unlike Android, where these callbacks follow a real fetch, the client hears the page
            // start and finish at once, and nothing is fetched or drawn.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void reload() {
            super.reload();
            System.out.println("> page reloads");
            // Reloading repeats the last loaded URL through loadUrl above, so the client sees the
            // page start and finish again.
            loadUrl(getLastLoadedUrl());
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            System.out.println("> page runs: " + script.trim().lines().findFirst().orElse(""));
            if (callback != null) {
                // The string "null" is what Android sends for a script that yields no value.
                // Because it is posted to the main looper, it arrives only when that looper next
                // runs, as it does in step.
                new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue("null"));
            }
        }
    }

    /**
     * The page's file input: any file.
     */
    public static final class FileInput extends WebChromeClient.FileChooserParams {
        /**
         * These are fixed answers, whereas Android's WebView takes the mode, the accept types and
         * the capture setting from the page's input element.
         */
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }

    private static void describe(View view, StringBuilder out, boolean inside) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append("\n");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (inside) {
                describe(child, out, true);
            } else {
                describe(child, out);
            }
        }
    }
}
