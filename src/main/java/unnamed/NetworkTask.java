/*
 * Runs one of two follow-up jobs, chosen by mode. In mode 0, on a MainActivity, it applies a
 * fetched ServerSnapshot: it renders it, shows the CommandResult message and schedules the next
 * poll and the service-state check. In any other mode, on a WebActivity, it POSTs the password as
 * a form to /login on the base URL's host and reads the response without keeping it. It then
 * stores cookies from the connection and posts a WebRunnable to the UI thread. Request failures
 * are swallowed, so the UI step runs either way; throwables escaping the inner block are rethrown
 * unchecked.
 */
package unnamed;

import android.app.Activity;

import com.pelmetix.app.MainActivity;
import com.pelmetix.app.WebActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class NetworkTask implements Callback {

    public final int mode;
    public final Activity context;
    /**
     * arg1 and arg2 depend on mode: snapshot and command result in mode 0, base URL string and
     * password string otherwise.
     */
    public final Object arg1;
    public final Object arg2;

    public NetworkTask(Activity context, Object url, Object password, int mode) {
        this.mode = mode;
        this.context = context;
        this.arg1 = url;
        this.arg2 = password;
    }

    @Override
    public Object call() {
        try {
            switch (mode) {
                case 0: {
                    MainActivity activity = (MainActivity) context;
                    activity.dashboard.render((ServerSnapshot) arg1, false);
                    activity.dashboard.setRefreshState(((CommandResult) arg2).message, false);
                    activity.scheduleNextPoll((ServerSnapshot) arg1);
                    activity.checkServiceStates((ServerSnapshot) arg1);
                    return ViewHelper.UNIT;
                }
                default:
                    WebActivity activity = (WebActivity) context;
                    String baseUrl = (String) arg1;
                    String password = (String) arg2;
                    URL base = new URL(baseUrl);
                    URL loginUrl = new URL(base.getProtocol(), base.getHost(), base.getPort(), "/login");
                    String body = "password=" + URLEncoder.encode(password, "UTF-8");
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) loginUrl.openConnection();
                        connection.setConnectTimeout(2500);
                        connection.setReadTimeout(2500);
                        // Redirects are not followed, so the connection keeps the login response
                        // itself, not a redirect target.
                        connection.setInstanceFollowRedirects(false);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(body.getBytes("UTF-8"));
                        } catch (Throwable th) {
                            // On a write failure the stream goes to closeAndSuppress together with
                            // the failure, which is then rethrown; on success, null is passed
                            // instead.
                            ZoneGazeUtils.closeAndSuppress(out, th);
                            throw th;
                        }
                        ZoneGazeUtils.closeAndSuppress(out, null);
                        InputStream in = connection.getInputStream();
                        try {
                            // The body is read to the end and its return value ignored; only the
                            // response and its headers matter here.
                            ZoneGazeUtils.readAllBytes(in);
                        } catch (Throwable th) {
                            ZoneGazeUtils.closeAndSuppress(in, th);
                            throw th;
                        }
                        ZoneGazeUtils.closeAndSuppress(in, null);
                    } catch (Exception ignored) {
                        if (connection != null) {
                            try {
                                InputStream err = connection.getErrorStream();
                                if (err != null) {
                                    err.close();
                                }
                            } catch (Exception ignoredClose) {
                            }
                        }
                    } finally {
                        // Runs in finally, so cookies are stored after a failed attempt too;
                        // connection is still null if openConnection itself threw.
                        WebActivity.storeCookies(base, connection);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // The WebRunnable in mode 1 is posted whatever the login outcome, so the page
                    // always continues.
                    activity.runOnUiThread(new WebRunnable(activity, baseUrl, 1));
                    return ViewHelper.UNIT;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them on run()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
