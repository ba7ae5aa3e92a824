/*
 * Gathers what the dashboard shows: the Termux runtime state, whether the runtime archive ships in
 * the assets, the saved project folder, and, for two server profiles, whether one of their local
 * ports accepts a connection. buildDashboard refreshes the Termux connection and reads its state.
 * It then stops the asset server unless setup is running, probes each profile, and packs
 * everything with the current time into a ServerSnapshot. The project path and the Git account
 * live in two separate SharedPreferences files.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetix.app.MainActivity;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's model: the Termux bridge, the servers it probes on 127.0.0.1, the launch folder
 * and the Git account. buildDashboard and probe open sockets, so they run on worker threads only.
 */
public final class FlowController {
    /**
     * Built with the ArrayList copy constructor from WebCacheCleaner's list, so later changes to
     * this list do not reach that one.
     */
    public static final List reservedPorts = new ArrayList(WebCacheCleaner.reservedPorts);
    public final MainActivity activity;
    public final TermuxBridge termux;
    public final StaticFileServer assets;
    /**
     * Ports are tried in this order, and the first that accepts a connection becomes the server's
     * URL, so 3484 wins if several are open.
     */
    public final ServerDefinition flowProfile = new ServerDefinition("zonegaze-flow", "ZoneGaze Flow", "The ZoneGaze Flow runtime in Termux.",
            ListUtils.listOf(3484, 3485, 3486, 3487, 3488, 3489), PortKind.ZONE, "/");
    public final ServerDefinition ideProfile = new ServerDefinition("zone-ide", "ZoneGaze Flow IDE", "code-server in Termux.",
            ListUtils.listOf(4217), PortKind.ZONE, "/");

    public FlowController(MainActivity activity) {
        this.activity = activity;
        this.termux = new TermuxBridge(activity);
        this.assets = new StaticFileServer(activity);
    }

    public final ServerSnapshot buildDashboard() {
        termux.refreshConnection(false);
        // hasBundledRuntime reopens the asset on every call, and its result is passed into the
        // Termux state.
        TermuxRuntimeState state = termux.state(hasBundledRuntime());
        // The asset server only serves the runtime archive during setup, and otherwise holds a
        // ZoneGaze Flow port.
        if (!state.setup.running) {
            assets.stop();
        }
        ArrayList<ServerState> zone = new ArrayList<>();
        zone.add(probe(flowProfile, state));
        zone.add(probe(ideProfile, state));
        return new ServerSnapshot(state, getProjectPath(), zone, new ArrayList<>(), System.currentTimeMillis());
    }

    public final boolean hasBundledRuntime() {
        try {
            // Only whether the asset opens matters. Any exception, including a missing file, reads
            // as false.
            InputStream stream = activity.getAssets().open("termux/zonegaze-flow-runtime.tgz");
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final ServerDefinition currentProfile() {
        return flowProfile;
    }

    public final ServerState probe(ServerDefinition definition) {
        // Only ZONE profiles fetch Termux state; other sections pass null. The private probe reads
        // state only behind the zone check, so null is never dereferenced.
        return probe(definition, definition.section == PortKind.ZONE ? termux.state(hasBundledRuntime()) : null);
    }

    private ServerState probe(ServerDefinition definition, TermuxRuntimeState state) {
        boolean zone = definition.section == PortKind.ZONE;
        for (Object item : definition.ports) {
            int port = ((Number) item).intValue();
            // try-with-resources closes each socket whether or not it connected. A refused
            // connection, or one still pending after 250 ms, moves on to the next port.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 250);
            } catch (Exception closed) {
                continue;
            }
            // A ZONE server found open is RUNNING and can be stopped when Termux can run commands.
            // A server in any other section reports EXTERNAL.
            return new ServerState(definition, zone ? ServerStatus.RUNNING : ServerStatus.EXTERNAL, "http://127.0.0.1:" + port + definition.route, port,
                    false, zone && state.canRunCommand, true, true, null);
        }
        // With no port open, the IDE can start only while setup is not running, and Flow only once
        // the runtime is installed. Both also need Termux able to run commands. Example:
        // canRunCommand true, runtimeInstalled false and setup idle give canStart true for the IDE
        // and false for Flow.
        boolean canStart = zone && state.canRunCommand && (definition == ideProfile ? !state.setup.running : state.runtimeInstalled);
        return new ServerState(definition, ServerStatus.STOPPED, null, null, canStart, false, false, false, null);
    }

    /**
     * Builds a state with no URL, no port and every action flag false, carrying only the status
     * and the message.
     */
    public final ServerState buildStatus(ServerDefinition definition, ServerStatus status, String message) {
        return new ServerState(definition, status, null, null, false, false, false, false, message);
    }

    public final String getProjectPath() {
        // Falls back to ~/zonegaze-flow/workspace when no path has been saved.
        return activity.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE).getString("project_path", "~/zonegaze-flow/workspace");
    }

    public final String saveProjectPath(String path) {
        String trimmed = StringUtils.trimSequence(path).toString();
        // Input that is blank after trimming resets to the default folder, and the value actually
        // stored is returned.
        String stored = StringUtils.isBlank(trimmed) ? "~/zonegaze-flow/workspace" : trimmed;
        activity.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE).edit().putString("project_path", stored).apply();
        return stored;
    }

    public final void saveGitAccount(String name, String email, String host) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("zonegaze_flow_git_account", Context.MODE_PRIVATE).edit();
        // A null field leaves its saved value unchanged, but an empty string overwrites it. apply
        // writes asynchronously.
        if (name != null) {
            editor.putString("name", name);
        }
        if (email != null) {
            editor.putString("email", email);
        }
        if (host != null) {
            editor.putString("host", host);
        }
        editor.apply();
    }
}
