/*
 * Runs one of the app's background actions, chosen by an integer code fixed at construction, and
 * returns ViewHelper.UNIT, a CommandResult or a ServerState. Most branches read the activity's
 * FlowController and raise the lateinit error when it has not been set. The setup branch serves
 * the bundled runtime archive from a loopback StaticFileServer and sends a Termux script that
 * downloads it, with a shared-preferences flag that blocks overlapping setups. The two start
 * branches probe first, check Termux readiness in a fixed order, send a start command and then
 * poll for up to eight seconds. The two stop branches send a kill script and return a fresh probe.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pelmetix.app.MainActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.List;

public final class ActionTask implements Callback {
    /**
     * Selects the switch branch in call(); codes 0 to 9 have their own branch and any other value
     * falls to the default status message.
     */
    public final int actionId;
    public final MainActivity activity;

    public ActionTask(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object call() {
        int serverPort;
        // Blocking branches such as 3, 6 and 7 run network, shell and sleep work here, so call()
        // is meant for a background thread; case 0 hands its UI work to the activity's uiHandler
        // instead.
        switch (this.actionId) {
            case 0: {
                FlowController controller = activity.controller;
                if (controller == null) {
                    // If the helper returns rather than throws, the following throw null raises a
                    // NullPointerException, so no branch continues without a controller.
                    ZoneGazeUtils.throwLateinit("controller");
                    throw null;
                }
                // The dashboard snapshot is built on the calling thread, and only the finished
                // snapshot is posted to the UI handler for display.
                ServerSnapshot snapshot = controller.buildDashboard();
                activity.uiHandler.post(new DeferredTask(activity, new MultiTask(activity, snapshot, 5), 1));
                return ViewHelper.UNIT;
            }
            case 1:
                // Cases 1 and 2 only update the visible status text and return UNIT; they read no
                // state themselves.
                activity.setStatusAndRefresh("Reading Termux setup status...");
                return ViewHelper.UNIT;
            case 2:
                activity.setStatusAndRefresh("Reading Termux connection result...");
                return ViewHelper.UNIT;
            case 3: {
                FlowController controller = activity.controller;
                if (controller != null) {
                    // The bundled runtime check comes first because the archive URL built below
                    // points at files that would not exist without it.
                    if (!controller.hasBundledRuntime()) {
                        return new CommandResult("Bundled Termux runtime files are missing from this APK.", false);
                    }
                    // Asking state(true) for a fresh read means a stale connected flag cannot let
                    // the script be sent to a Termux that no longer answers.
                    if (!controller.termux.state(true).commandBridgeConnected) {
                        return new CommandResult("Termux is not connected yet. Check Termux connection first.", false);
                    }
                    StaticFileServer staticFileServer = controller.assets;
                    // Reuse the running asset server, otherwise bind the first free reserved port.
                    resolvePort:
                    {
                        // Locking the server object keeps the port check, stop and rebind as one
                        // step, so a second caller cannot bind a second socket at the same time.
                        synchronized (staticFileServer) {
                            Number number = staticFileServer.port;
                            if (number != null) {
                                serverPort = number.intValue();
                                // The port is reused only when all three hold: a port is recorded,
                                // the running flag is set and the socket is still open; otherwise
                                // the server is stopped and rebound.
                                if (staticFileServer.running.get()) {
                                    ServerSocket currentSocket = staticFileServer.serverSocket;
                                    if (currentSocket != null && !currentSocket.isClosed()) {
                                        break resolvePort;
                                    }
                                }
                            }
                            staticFileServer.stop();
                            // Ports are tried in list order and the first one that binds wins; a
                            // bind failure on one port just moves on to the next.
                            for (Number candidate : (List<Number>) FlowController.reservedPorts) {
                                int candidatePort = candidate.intValue();
                                ServerSocket serverSocket;
                                try {
                                    serverSocket = new ServerSocket(candidatePort, 8, InetAddress.getByName("127.0.0.1"));
                                } catch (Exception e) {
                                    continue;
                                }
                                // Socket, port and running flag are stored before the accept
                                // thread starts, so the reuse check above sees a complete server
                                // on the next call.
                                staticFileServer.serverSocket = serverSocket;
                                staticFileServer.port = serverSocket.getLocalPort();
                                staticFileServer.running.set(true);
                                ZoneGazeUtils.startDaemonThread("zone-embedded-web-server", new MultiTask(staticFileServer, serverSocket, 2), 21);
                                serverPort = serverSocket.getLocalPort();
                                break resolvePort;
                            }
                            // Reached only when every reserved port failed to bind; the exception
                            // propagates out of call() instead of becoming a CommandResult.
                            throw new IllegalStateException("No ZoneGaze Flow port is available on this Android device.");
                        }
                    }
                    String archiveUrl = "http://127.0.0.1:" + serverPort + "/termux/zonegaze-flow-runtime.tgz";
                    TermuxBridge termux = controller.termux;
                    // getClass() here only forces a NullPointerException if termux is null before
                    // it is used.
                    termux.getClass();
                    // One timestamp is shared by the running marker and any saved failure, so both
                    // records refer to the same setup attempt.
                    final long currentTimeMillis = System.currentTimeMillis();
                    MainActivity termuxActivity = termux.activity;
                    // Checked and marked under one lock, so two concurrent setups cannot both pass.
                    synchronized (termux) {
                        if (ZoneGazeUtils.loadSetupState(termuxActivity, currentTimeMillis).running) {
                            return new CommandResult("Setup / Update is already running in Termux.", false);
                        }
                        // apply() writes asynchronously, but the in-memory preferences change at
                        // once, so a later loadSetupState inside this lock already sees state
                        // running.
                        termuxActivity.getSharedPreferences("zonegaze_flow_termux_setup", Context.MODE_PRIVATE).edit().putLong("started_at", currentTimeMillis).putLong("updated_at", currentTimeMillis).putString("state", "running").putBoolean("succeeded", false).remove("exit_code").putString("message", "Setup / Update is running in Termux.").apply();
                    }
                    // The script stops on the first failing command through set -e and an ERR
                    // trap, writes progress to setup.status and setup.log, and ends by writing
                    // ready and version marker files in the runtime folder.
                    CommandResult result = TermuxBridge.runCommand(termux, "ZoneGaze Flow setup", StringUtils.trimIndent("\n\t\t\tset -euo pipefail\n\t\t\tmkdir -p \"$HOME/.termux\" \"$HOME/zonegaze-flow/logs\" \"$HOME/zonegaze-flow/workspace\"\n\t\t\tprops=\"$HOME/.termux/termux.properties\"\n\t\t\ttouch \"$props\"\n\t\t\tif ! grep -Eq '^[[:space:]]*allow-external-apps[[:space:]]*=[[:space:]]*true' \"$props\"; then\n\t\t\t\tprintf '\\nallow-external-apps = true\\n' >> \"$props\"\n\t\t\tfi\n\t\t\tlog=\"$HOME/zonegaze-flow/logs/setup.log\"\n\t\t\tstatus=\"$HOME/zonegaze-flow/setup.status\"\n\t\t\t: > \"$log\"\n\t\t\twrite_status() {\n\t\t\t\tprintf 'ZONE_SETUP_STATUS=%s\\nMESSAGE=%s\\nUPDATED_AT=%s\\n' \"$1\" \"$2\" \"$(date)\" > \"$status\"\n\t\t\t}\n\t\t\ton_error() {\n\t\t\t\tcode=$?\n\t\t\t\ttrap - ERR\n\t\t\t\tset +e\n\t\t\t\tlast_error=\"$(tail -n 8 \"$log\" 2>/dev/null | tr '\\n' ' ' | sed 's/[[:space:]][[:space:]]*/ /g' | cut -c 1-900)\"\n\t\t\t\tif [ -z \"$last_error\" ]; then\n\t\t\t\t\tlast_error=\"Open Termux and check $log.\"\n\t\t\t\tfi\n\t\t\t\twrite_status failed \"Setup failed with exit $code. $last_error\"\n\t\t\t\techo \"[zone] setup failed with exit $code $(date)\" >> \"$log\"\n\t\t\t\tprintf 'EXIT_CODE=%s\\n' \"$code\" >> \"$status\"\n\t\t\t\texit \"$code\"\n\t\t\t}\n\t\t\ttrap on_error ERR\n\t\t\twrite_status running \"Setup started in Termux.\"\n\t\t\texec > >(tee -a \"$log\") 2>&1\n\t\t\techo \"[zone] setup started $(date)\"\n\t\t\techo \"[zone] upgrading Termux packages...\"\n\t\t\twrite_status running \"Running apt update and apt full-upgrade before setup.\"\n\t\t\tapt update\n\t\t\tDEBIAN_FRONTEND=noninteractive apt \\\n\t\t\t\t-o Dpkg::Options::=\"--force-confdef\" \\\n\t\t\t\t-o Dpkg::Options::=\"--force-confold\" \\\n\t\t\t\tfull-upgrade -y\n\t\t\techo \"[zone] installing Termux packages...\"\n\t\t\twrite_status running \"Installing Node, Git, Python, build tools, tar, and gzip.\"\n\t\t\tpkg update -y\n\t\t\tpkg install -y nodejs-lts git python make clang tar gzip\n\t\t\thash -r\n\t\t\twrite_status running \"Downloading bundled ZoneGaze Flow runtime from the Android app.\"\n\t\t\tcd \"$HOME/zonegaze-flow\"\n\t\t\tpython - \"" + archiveUrl + "\" zonegaze-flow-runtime.tgz <<'PY'\n\t\t\timport sys\n\t\t\timport urllib.request\n\n\t\t\turl, output = sys.argv[1], sys.argv[2]\n\t\t\twith urllib.request.urlopen(url, timeout=120) as response, open(output, \"wb\") as target:\n\t\t\t\twhile True:\n\t\t\t\t\tchunk = response.read(1024 * 128)\n\t\t\t\t\tif not chunk:\n\t\t\t\t\t\tbreak\n\t\t\t\t\ttarget.write(chunk)\n\t\t\tPY\n\t\t\twrite_status running \"Unpacking bundled ZoneGaze Flow runtime.\"\n\t\t\trm -rf runtime\n\t\t\tmkdir -p runtime\n\t\t\ttar -xzf zonegaze-flow-runtime.tgz -C runtime\n\t\t\tcd runtime\n\t\t\twrite_status running \"Verifying bundled ZoneGaze Flow runtime.\"\n\t\t\ttest -f dist/cli.js\n\t\t\tnode -e 'require(\"node-pty\"); console.log(\"Android terminal fallback ready\")'\n\t\t\tchmod +x dist/cli.js\n\t\t\twrite_status running \"Preparing Android workspace.\"\n\t\t\tcd \"$HOME/zonegaze-flow/workspace\"\n\t\t\tif ! git rev-parse --is-inside-work-tree >/dev/null 2>&1; then\n\t\t\t\tgit init\n\t\t\t\tgit config user.email \"zonegaze-flow@android.local\"\n\t\t\t\tgit config user.name \"ZoneGaze Flow Android\"\n\t\t\t\tprintf '# ZoneGaze Flow Android Workspace\\n' > README.md\n\t\t\t\tgit add README.md\n\t\t\t\tgit commit -m \"Initial Android workspace\"\n\t\t\tfi\n\t\t\techo \"[zone] setup complete $(date)\"\n\t\t\ttouch \"$HOME/zonegaze-flow/runtime/.zone-android-ready\"\n\t\t\tprintf '%s\\n' \"49\" > \"$HOME/zonegaze-flow/runtime/.zone-android-version\"\n\t\t\twrite_status ok \"Setup / Update complete. Return to ZoneGaze Flow, tap Check connection, then Start.\"\n\t\t\techo \"[zone] return to ZoneGaze Flow and tap Check connection.\"\n\t\t"), false, null, "Installs Node, Git, build tools, and ZoneGaze Flow runtime.", 8);
                    // Only a failed send is recorded here; failures inside the script are reported
                    // by the script's own status file.
                    if (!result.ok) {
                        ZoneGazeUtils.saveSetupFailure(termuxActivity, result.message, currentTimeMillis);
                    }
                    return result;
                }
                ZoneGazeUtils.throwLateinit("controller");
                throw null;
            }
            case 4: {
                FlowController controller = activity.controller;
                if (controller != null) {
                    TermuxBridge termux = controller.termux;
                    termux.getClass();
                    // Sends a single termux-setup-storage command and returns its CommandResult
                    // unchanged.
                    return TermuxBridge.runCommand(termux, "Termux storage setup", "termux-setup-storage", false, null, "Requests Android shared storage access for Termux.", 8);
                }
                ZoneGazeUtils.throwLateinit("controller");
                throw null;
            }
            case 5: {
                FlowController controller = activity.controller;
                if (controller != null) {
                    CommandResult refreshConnection = controller.termux.refreshConnection(true);
                    // A null result means nothing changed, which is turned into a successful
                    // result so the caller always gets a message.
                    return refreshConnection == null ? new CommandResult("Termux connection status is already up to date.", true) : refreshConnection;
                }
                ZoneGazeUtils.throwLateinit("controller");
                throw null;
            }
            case 6: {
                ServerStatus failed = ServerStatus.FAILED;
                final ServerStatus blocked = ServerStatus.BLOCKED;
                FlowController controller = activity.controller;
                if (controller == null) {
                    ZoneGazeUtils.throwLateinit("controller");
                    throw null;
                }
                TermuxBridge termux = controller.termux;
                ServerDefinition currentProfile = controller.currentProfile();
                // If the server already answers, its state is returned at once and no Termux
                // checks or start command run.
                final ServerState probe = controller.probe(currentProfile);
                if (probe.url != null) {
                    return probe;
                }
                // Checks run in order installed, permission, bridge connected, asset bundled,
                // runtime installed; the first failing one gives the BLOCKED message, so the user
                // is told about the earliest missing step.
                TermuxRuntimeState state = termux.state(controller.hasBundledRuntime());
                if (!state.installed) {
                    return controller.buildStatus(currentProfile, blocked, "Termux is not installed. Install Termux before starting the full ZoneGaze Flow runtime.");
                }
                if (!state.runCommandPermissionGranted) {
                    return controller.buildStatus(currentProfile, blocked, "Run Command permission is not granted. Tap Grant permission, then try again.");
                }
                if (!state.commandBridgeConnected) {
                    return controller.buildStatus(currentProfile, blocked, "Termux is not connected yet. Paste the Termux command, restart Termux, then check connection.");
                }
                if (!state.runtimeAssetAvailable) {
                    return controller.buildStatus(currentProfile, blocked, "Bundled Termux runtime files are missing from this APK.");
                }
                if (!state.runtimeInstalled) {
                    return controller.buildStatus(currentProfile, blocked, "ZoneGaze Flow runtime is not installed in Termux yet. Tap Setup / Update first.");
                }
                try {
                    // The server is started on the profile's first port; an empty port list throws
                    // and is reported as FAILED by the catch below.
                    int port = ((Number) CollectionUtils.first(currentProfile.ports)).intValue();
                    final String projectPath = controller.getProjectPath();
                    CommandResult startServer = termux.startServer(port, projectPath);
                    if (!startServer.ok) {
                        return controller.buildStatus(currentProfile, failed, startServer.message);
                    }
                    long startedAt = System.currentTimeMillis();
                    // Polls every 150 ms until 8000 ms have passed; if each probe returned
                    // instantly that is at most 54 probes, at times 0, 150 and so on up to 7950
                    // ms.
                    while (System.currentTimeMillis() <= 8000 + startedAt) {
                        ServerState current = controller.probe(currentProfile);
                        if (current.url != null) {
                            return current;
                        }
                        Thread.sleep(150L);
                    }
                    // A timeout is STARTING rather than FAILED, because the command was accepted
                    // and the server may come up later.
                    return controller.buildStatus(currentProfile, ServerStatus.STARTING, "Start command sent to Termux. Setup may still be running; tap Refresh in a moment.");
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Server start failed.";
                    }
                    return controller.buildStatus(currentProfile, failed, message);
                }
            }
            case 7: {
                final ServerStatus failed = ServerStatus.FAILED;
                final ServerStatus blocked = ServerStatus.BLOCKED;
                FlowController controller = activity.controller;
                if (controller == null) {
                    ZoneGazeUtils.throwLateinit("controller");
                    throw null;
                }
                TermuxBridge termux = controller.termux;
                // The IDE uses its own profile, so the probe and port below belong to the IDE and
                // not to the current server profile.
                ServerDefinition serverDefinition = controller.ideProfile;
                final ServerState probe = controller.probe(serverDefinition);
                if (probe.url != null) {
                    return probe;
                }
                TermuxRuntimeState state = termux.state(controller.hasBundledRuntime());
                if (!state.installed) {
                    return controller.buildStatus(serverDefinition, blocked, "Termux is not installed. Install Termux before starting ZoneGaze Flow IDE.");
                }
                if (!state.runCommandPermissionGranted) {
                    return controller.buildStatus(serverDefinition, blocked, "Run Command permission is not granted. Tap Grant permission, then try again.");
                }
                if (!state.commandBridgeConnected) {
                    return controller.buildStatus(serverDefinition, blocked, "Termux is not connected yet. Paste the Termux command, restart Termux, then check connection.");
                }
                // Unlike case 6, the IDE start does not check for the bundled asset or installed
                // runtime, but it refuses to start while a setup is still marked running.
                if (state.setup.running) {
                    return controller.buildStatus(serverDefinition, blocked, "Setup / Update is still running in Termux. Wait for it to finish before starting ZoneGaze Flow IDE.");
                }
                try {
                    int port = ((Number) CollectionUtils.first(serverDefinition.ports)).intValue();
                    final String projectPath = controller.getProjectPath();
                    final SharedPreferences sharedPreferences = controller.activity.getSharedPreferences("zonegaze_flow_ide", Context.MODE_PRIVATE);
                    String password = sharedPreferences.getString("password", null);
                    // A blank stored password is treated like a missing one, so the IDE never gets
                    // started with an empty password.
                    if (password == null || StringUtils.isBlank(password)) {
                        byte[] bytes = new byte[24];
                        new SecureRandom().nextBytes(bytes);
                        // 24 random bytes give 32 Base64 characters on a single line with no
                        // padding.
                        password = Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                        // The generated password is saved, so later starts reuse it instead of
                        // making a new one each time.
                        sharedPreferences.edit().putString("password", password).apply();
                    }
                    CommandResult installIde = termux.installIde(port, projectPath, password);
                    if (!installIde.ok) {
                        return controller.buildStatus(serverDefinition, failed, installIde.message);
                    }
                    final long startedAt = System.currentTimeMillis();
                    while (System.currentTimeMillis() <= 8000 + startedAt) {
                        ServerState current = controller.probe(serverDefinition);
                        if (current.url != null) {
                            return current;
                        }
                        Thread.sleep(150L);
                    }
                    return controller.buildStatus(serverDefinition, ServerStatus.STARTING, "ZoneGaze Flow IDE install/start command sent to Termux. Open Termux if it asks for keys, then tap Refresh.");
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "ZoneGaze Flow IDE start failed.";
                    }
                    return controller.buildStatus(serverDefinition, failed, message);
                }
            }
            case 8: {
                FlowController controller = activity.controller;
                if (controller == null) {
                    ZoneGazeUtils.throwLateinit("controller");
                    throw null;
                }
                TermuxBridge termux = controller.termux;
                termux.getClass();
                // The result of the stop command is ignored; the returned probe of the current
                // profile is what shows whether the server really stopped.
                TermuxBridge.runCommand(termux, "Stop ZoneGaze Flow", "set -u\nlog=\"$HOME/zonegaze-flow/logs/server.log\"\npidfile=\"$HOME/zonegaze-flow/zone.pid\"\nmkdir -p \"$HOME/zonegaze-flow/logs\"\nif [ -f \"$pidfile\" ]; then\n\tkill \"$(cat \"$pidfile\")\" >/dev/null 2>&1 || true\n\trm -f \"$pidfile\"\nfi\npkill -f \"$HOME/zonegaze-flow/runtime/dist/cli.js\" >/dev/null 2>&1 || true\necho \"[zone] stop requested $(date)\" >> \"$log\"", true, null, null, 56);
                return controller.probe(controller.currentProfile());
            }
            case 9: {
                FlowController controller = activity.controller;
                if (controller == null) {
                    ZoneGazeUtils.throwLateinit("controller");
                    throw null;
                }
                TermuxBridge termux = controller.termux;
                termux.getClass();
                // Besides killing the process, this script writes a stopped status into ide.status
                // so the IDE status file matches the request.
                TermuxBridge.runCommand(termux, "Stop ZoneGaze Flow IDE", "set -u\nlog=\"$HOME/zonegaze-flow/logs/zone-ide.log\"\npidfile=\"$HOME/zonegaze-flow/zone-ide.pid\"\nstatus=\"$HOME/zonegaze-flow/ide.status\"\nmkdir -p \"$HOME/zonegaze-flow/logs\"\nif [ -f \"$pidfile\" ]; then\n\tkill \"$(cat \"$pidfile\")\" >/dev/null 2>&1 || true\n\trm -f \"$pidfile\"\nfi\npkill -f \"code-server.*--bind-addr 127.0.0.1:\" >/dev/null 2>&1 || true\nprintf 'ZONE_IDE_STATUS=stopped\\nMESSAGE=ZoneGaze Flow IDE stopped.\\nUPDATED_AT=%s\\n' \"$(date)\" > \"$status\"\necho \"[zone-ide] stop requested $(date)\" >> \"$log\"", true, null, null, 56);
                return controller.probe(controller.ideProfile);
            }
            default:
                // Any action code other than 0 to 9 only sets this status text and returns UNIT.
                activity.setStatusAndRefresh("Setup / Update is still running...");
                return ViewHelper.UNIT;
        }
    }
}
