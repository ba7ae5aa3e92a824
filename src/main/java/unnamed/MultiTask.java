/*
 * Bundles several small jobs into one class: kind picks the job in call(), and primary and
 * secondary hold its two inputs, which each case casts to the types it needs. call() covers
 * starting a service, the accept loop and per-connection handling of a static file server,
 * generating a Git SSH key through a Termux shell script, refreshing the dashboard from a
 * snapshot, running an action and then posting a dashboard rebuild to the UI handler, and a
 * one-time web cache clear for local pages. call(Object) fills a layout with one status row per
 * monitored server, or an empty-state panel. Throwables from call() are rethrown unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.app.MainActivity;
import com.pelmetix.app.R;
import com.pelmetix.app.WebActivity;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

public final class MultiTask implements Callback, Callback1 {
   public final int kind;
   public final Object primary;
   public final Object secondary;

   /**
    * Only this constructor makes kind 1, the branch call(Object) serves; call() has no case 1, so a
    * kind-1 instance sent there falls to the default branch.
    */
   public MultiTask(ArrayList servers, ServerViewBuilder builder) {
      this.kind = 1;
      this.secondary = servers;
      this.primary = builder;
   }

   @Override
   public Object call() {
      try {
         int kind = this.kind;
         switch (kind) {
            case 0: {
               // Kind 0 passes the ServerState in secondary to the builder activity's
               // startService.
               ServerViewBuilder builder = (ServerViewBuilder) this.primary;
               ServerState state = (ServerState) this.secondary;
               builder.activity.startService(state);
               return ViewHelper.UNIT;
            }
            case 2: {
               // Kind 2 is the accept loop: each accepted socket gets its own daemon thread
               // running a kind-3 task, and accept failures are swallowed, so the loop ends only
               // when running turns false.
               StaticFileServer server = (StaticFileServer) this.primary;
               ServerSocket serverSocket = (ServerSocket) this.secondary;
               try {
                  while (server.running.get()) {
                     try {
                        Socket socket = serverSocket.accept();
                        ZoneGazeUtils.startDaemonThread("zone-embedded-web-client", new MultiTask(socket, server, 3), 21);
                     } catch (Exception e) {
                        server.running.get();
                     }
                  }
               } finally {
                  // The server is stopped only if this socket is still its current one, so a loop
                  // on a replaced socket cannot stop the server that replaced it.
                  if (server.serverSocket == serverSocket) {
                     server.stop();
                  }
               }
               return ViewHelper.UNIT;
            }
            case 3: {
               // Kind 3 serves one connection; if handling throws, the socket is closed through
               // closeAndSuppress with that throwable before it propagates, and on success the
               // socket is closed normally.
               Socket socket = (Socket) this.primary;
               StaticFileServer server = (StaticFileServer) this.secondary;
               try {
                  server.handleConnection(socket);
               } catch (Throwable e) {
                  try {
                     throw e;
                  } finally {
                     ZoneGazeUtils.closeAndSuppress(socket, e);
                  }
               }
               socket.close();
               return ViewHelper.UNIT;
            }
            case 4: {
               MainActivity activity = (MainActivity) this.primary;
               String email = (String) this.secondary;
               FlowController controller = activity.controller;
               // A null controller is reported through throwLateinit with the field name.
               if (controller == null) {
                  ZoneGazeUtils.throwLateinit("controller");
                  throw null;
               }
               // Blank input falls back to the default key comment; the quoting below wraps the
               // text in single quotes and writes each embedded quote as '"'"', so it's becomes
               // 'it'"'"'s'.
               String trimmed = StringUtils.trimSequence(email).toString();
               // Single-quote the key comment for the shell, escaping embedded quotes
               String quoted = "'" + StringUtils.replace(StringUtils.isBlank(trimmed) ? "zonegaze-flow@android.local" : trimmed, "'", "'\"'\"'") + "'";
               // With set -e the script stops at its first failing command. It installs openssh,
               // creates the key only when the public key file is missing or empty, sets SSH to
               // accept new host keys, then prints status lines such as GIT_IDENTITY=ready or
               // GIT_IDENTITY=missing and the public key between SSH_PUBLIC_KEY_BEGIN and
               // SSH_PUBLIC_KEY_END.
               return controller.termux.runGitProbe("Git SSH key setup",
                     StringUtils.trimIndent("\n\t\t\tset -e\n\t\t\tpkg install -y openssh >/dev/null\n\t\t\tmkdir -p \"$HOME/.ssh\"\n\t\t\tchmod 700 \"$HOME/.ssh\"\n\t\t\tif [ ! -s \"$HOME/.ssh/id_ed25519.pub\" ]; then\n\t\t\t\tssh-keygen -t ed25519 -C "
                              + quoted
                              + " -f \"$HOME/.ssh/id_ed25519\" -N \"\"\n\t\t\tfi\n\t\t\tgit config --global core.sshCommand \"ssh -o StrictHostKeyChecking=accept-new\"\n\t\t\tprintf 'ZONE_TERMUX_PROBE=ok\\n'\n\t\t\tprintf 'ZONE_GIT_ACCOUNT=ok\\n'\n\t\t\tprintf 'GIT=ready\\n'\n\t\t\tif [ -n \"$(git config --global user.name 2>/dev/null || true)\" ] && [ -n \"$(git config --global user.email 2>/dev/null || true)\" ]; then printf 'GIT_IDENTITY=ready\\n'; else printf 'GIT_IDENTITY=missing\\n'; fi\n\t\t\tprintf 'GIT_SSH=ready\\nSSH_PUBLIC_KEY_BEGIN\\n'\n\t\t\tcat \"$HOME/.ssh/id_ed25519.pub\"\n\t\t\tprintf '\\nSSH_PUBLIC_KEY_END\\n'\n\t\t"),
                     "Generates a Git SSH key in Termux.", 16);
            }
            case 5: {
               // Kind 5 renders the snapshot, shows its update time in h:mm:ss a form (for example
               // Updated 3:07:09 PM), then schedules the next poll and checks service states from
               // that same snapshot.
               MainActivity activity = (MainActivity) this.primary;
               ServerSnapshot snapshot = (ServerSnapshot) this.secondary;
               DashboardView dashboard = activity.dashboard;
               if (dashboard == null) {
                  ZoneGazeUtils.throwLateinit("dashboard");
                  throw null;
               }
               dashboard.render(snapshot, false);
               DashboardView dashboardAgain = activity.dashboard;
               if (dashboardAgain == null) {
                  ZoneGazeUtils.throwLateinit("dashboard");
                  throw null;
               }
               dashboardAgain.setRefreshState("Updated " + DateFormat.format("h:mm:ss a", snapshot.updatedAt).toString(), false);
               activity.scheduleNextPoll(snapshot);
               activity.checkServiceStates(snapshot);
               return ViewHelper.UNIT;
            }
            case 6: {
               // Kind 6 runs the action on the calling thread and rebuilds the snapshot there,
               // then posts a DeferredTask wrapping a NetworkTask with the snapshot and the
               // action's CommandResult, so the view update runs on the UI handler's thread.
               Callback action = (Callback) this.primary;
               MainActivity activity = (MainActivity) this.secondary;
               CommandResult result = (CommandResult) action.call();
               FlowController controller = activity.controller;
               if (controller == null) {
                  ZoneGazeUtils.throwLateinit("controller");
                  throw null;
               }
               ServerSnapshot snapshot = controller.buildDashboard();
               NetworkTask task = new NetworkTask(activity, snapshot, result, 0);
               activity.uiHandler.post(new DeferredTask(activity, task, 1));
               return ViewHelper.UNIT;
            }
            default: {
               // Any other kind, including 1 if sent here, handles a loaded web page: the
               // cache-clear script runs only when this cleaner is not yet ready, the static
               // cleared flag shared by all cleaners is still unset, and the URL is not blank;
               // every other path calls completeProgress directly.
               WebActivity activity = (WebActivity) this.primary;
               String url = (String) this.secondary;
               WebCacheCleaner refresh = activity.cacheCleaner;
               if (refresh == null) {
                  ZoneGazeUtils.throwLateinit("cacheCleaner");
                  throw null;
               }
               ViewportAction onDone = new ViewportAction(activity, 6);
               if (!refresh.ready && !WebCacheCleaner.cleared && url != null && !StringUtils.isBlank(url)) {
                  Object parsed;
                  // A parse failure becomes a Failure, which then counts as no URI, so a bad URL
                  // only completes progress.
                  try {
                     parsed = Uri.parse(url);
                  } catch (Throwable e) {
                     parsed = new Failure(e);
                  }
                  Uri uri = (Uri) (!(parsed instanceof Failure) ? parsed : null);
                  if (uri != null) {
                     String host = uri.getHost();
                     if (host != null) {
                        String lowerHost = host.toLowerCase(Locale.ROOT);
                        // Only local development pages get the one-time cache refresh
                        if ((lowerHost.equals("127.0.0.1") || lowerHost.equals("localhost") || lowerHost.equals("::1"))
                              && (WebCacheCleaner.reservedPorts.contains(uri.getPort()) || ZoneGazeUtils.equalsNullSafe(uri.getPath(), "/demo-website"))) {
                           // Both flags are set before the script starts, so a later load does not
                           // start it again; the ScriptResultCallback receives onDone for when the
                           // script answers.
                           refresh.ready = true;
                           WebCacheCleaner.cleared = true;
                           refresh.webView.evaluateJavascript(WebCacheCleaner.clearCacheScript, new ScriptResultCallback(refresh, onDone, 1));
                        } else {
                           activity.completeProgress();
                        }
                     } else {
                        activity.completeProgress();
                     }
                  } else {
                     activity.completeProgress();
                  }
               } else {
                  activity.completeProgress();
               }
               return ViewHelper.UNIT;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public Object call(Object value) {
      // With no servers, the layout gets a centered panel with an icon, two messages and an Add
      // Port button whose kind-0 ClickHandler sends the builder's state the PORTS page.
      ArrayList servers = (ArrayList) this.secondary;
      ServerViewBuilder builder = (ServerViewBuilder) this.primary;
      ViewGroup group = (LinearLayout) value;
      group.getClass();
      int i = 0;
      if (servers.isEmpty()) {
         Context context = builder.context;
         LinearLayout layout = new LinearLayout(context);
         layout.setOrientation(LinearLayout.VERTICAL);
         layout.setGravity(Gravity.CENTER_HORIZONTAL);
         layout.setPadding(0, builder.dp(12), 0, builder.dp(2));
         layout.addView(builder.createIconBadge(R.drawable.ic_server_stack, ThemeColors.textMutedColor));
         Context labelContext = layout.getContext();
         labelContext.getClass();
         TextView title = ViewHelper.createLabel(labelContext, "No ports are being monitored", 14.0F);
         title.setGravity(Gravity.CENTER);
         layout.addView(title);
         Context hintContext = layout.getContext();
         hintContext.getClass();
         TextView hint = ViewHelper.createPlainText(hintContext, "Ports will appear here once started.");
         hint.setGravity(Gravity.CENTER);
         hint.setTextSize(12.0F);
         layout.addView(hint);
         TextView addButton = new TextView(context);
         addButton.setText("+  Add Port");
         addButton.setGravity(Gravity.CENTER);
         addButton.setTextColor(ThemeColors.accentColor);
         addButton.setTextSize(13.0F);
         addButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
         Context buttonContext = addButton.getContext();
         buttonContext.getClass();
         int fillColor = ThemeColors.deepPanelColor;
         int strokeColor = ThemeColors.dividerColor;
         GradientDrawable background = new GradientDrawable();
         background.setColor(fillColor);
         background.setStroke(ViewHelper.dp(buttonContext, 1), strokeColor);
         background.setCornerRadius(ViewHelper.dp(buttonContext, 8));
         addButton.setBackground(background);
         addButton.setOnClickListener(new ClickHandler(0, builder));
         // The button is 118 by 36 dp converted through builder.dp, with 12 dp above it.
         int width = builder.dp(118);
         int height = builder.dp(36);
         ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(width, height);
         params.setMargins(0, builder.dp(12), 0, 0);
         addButton.setLayoutParams(params);
         layout.addView(addButton);
         group.addView(layout);
      } else {
         int size = servers.size();
         while (i < size) {
            Object item = servers.get(i);
            i++;
            ServerState state = (ServerState) item;
            Number port = state.port;
            ServerStatus status = state.status;
            ServerDefinition definition = state.definition;
            // A server with a port gets its name plus, for example, Port 8080; without one, the
            // definition's whole port list is formatted by formatIntRanges after Ports.
            String portText = port != null ? "Port " + port.intValue() : "Ports ".concat(ZoneGazeUtils.formatIntRanges(definition.ports));
            String rowTitle = definition.name + " " + portText;
            String statusText = status.name().toLowerCase(Locale.ROOT);
            statusText.getClass();
            int color;
            // Colour follows the enum ordinal in pairs: 0 muted, 1 and 2 warning, 3 and 4 success,
            // 5 and 6 danger; any other ordinal throws StateException, so a new status constant
            // needs a case here.
            switch (status.ordinal()) {
               case 0:
                  color = ThemeColors.textMutedColor;
                  break;
               case 1:
               case 2:
                  color = ThemeColors.warningColor;
                  break;
               case 3:
               case 4:
                  color = ThemeColors.successColor;
                  break;
               case 5:
               case 6:
                  color = ThemeColors.dangerColor;
                  break;
               default:
                  throw new StateException();
            }
            group.addView(builder.createStatusRow(rowTitle, new DashboardStatus(statusText, color, R.drawable.ic_status_info_circle)));
         }
      }
      return ViewHelper.UNIT;
   }

   /**
    * General constructor for every kind, including the kind-3 tasks the accept loop creates.
    */
   public MultiTask(Object primary, Object secondary, int kind) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   /**
    * Throws the throwable unchanged while the generic signature lets checked exceptions leave
    * call(); the return type exists only so callers can write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
