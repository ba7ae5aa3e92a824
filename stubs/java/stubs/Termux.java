package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Termux app under Robolectric (Termux is a host program and cannot run here).
 * It installs a com.termux package (version, the RUN_COMMAND permission it declares, a launcher
 * activity, a uid for the overlay app-op), runs each RUN_COMMAND intent the app starts with bash
 * in a sandbox home whose PATH starts with the shims in stubs/bin, refuses as Termux does while
 * ~/.termux/termux.properties lacks allow-external-apps = true, and answers through the command's
 * PendingIntent with the result bundle (stdout, stderr, exitCode, errmsg).
 */
public final class Termux {
    public static final String PACKAGE = "com.termux";
    /**
     * Fixed here; Android assigns the uid when the package installs.
     */
    public static final int UID = 10234;
    public static final ComponentName LAUNCHER = new ComponentName(PACKAGE, "com.termux.app.TermuxActivity");
    public static Termux current;
    public final Application app;
    public final File root;
    public final File home;
    public final File sdcard;
    public final List<String> labels = new ArrayList<>();
    public boolean installed;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "termux-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private Termux(Application app, File root) {
        this.app = app;
        this.root = root;
        this.home = new File(root, "home");
        this.sdcard = new File(root, "sdcard");
        home.mkdirs();
        sdcard.mkdirs();
        try {
            // bash -l resets PATH from /etc/profile, so the login profile puts the shims first again.
            Files.writeString(new File(home, ".bash_profile").toPath(), "export PATH=\"$TERMUX_SHIMS:$PATH\"\n");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs the package in Robolectric's package manager; the overlay app-op starts refused.
     */
    public static Termux install(Application app) throws Exception {
        current = new Termux(app, Files.createTempDirectory("termux").toFile());
        current.installPackage("0.118.1");
        current.overlay(false);
        return current;
    }

    /**
     * Puts the package in the package manager with this version name.
     */
    public void installPackage(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = versionName;
        PermissionInfo permission = new PermissionInfo();
        permission.name = "com.termux.permission.RUN_COMMAND";
        permission.packageName = PACKAGE;
        // As the app says of Play Store Termux, that build does not expose the permission.
        info.permissions = versionName.startsWith("googleplay") ? null : new PermissionInfo[]{permission};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(LAUNCHER, filter);
        installed = true;
    }

    /**
     * Removes the package, as uninstalling Termux does; its commands no longer run.
     */
    public void uninstall() {
        shadowOf(app.getPackageManager()).removeActivity(LAUNCHER);
        shadowOf(app.getPackageManager()).removePackage(PACKAGE);
        installed = false;
    }

    public void overlay(boolean allowed) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:system_alert_window", UID, PACKAGE,
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Takes one RUN_COMMAND intent; commands run one after another, as the app sent them.
     */
    public void accept(Intent intent) {
        synchronized (labels) {
            labels.add(intent.getStringExtra("com.termux.RUN_COMMAND_COMMAND_LABEL"));
        }
        worker.execute(() -> run(intent));
    }

    /**
     * Waits until every command taken so far has finished.
     */
    public void drain() throws Exception {
        worker.submit(() -> null).get(120, TimeUnit.SECONDS);
    }

    private void run(Intent intent) {
        Bundle result = new Bundle();
        try {
            if (!externalAppsAllowed()) {
                result.putString("stdout", "");
                result.putString("stderr", "");
                result.putInt("exitCode", -1);
                result.putString("errmsg", "RUN_COMMAND refused: allow-external-apps is not set to true in ~/.termux/termux.properties.");
            } else {
                // Only the arguments are read, and bash always runs them; RUN_COMMAND_PATH, which
                // Termux executes, is ignored, as are the workdir and background extras.
                String[] arguments = intent.getStringArrayExtra("com.termux.RUN_COMMAND_ARGUMENTS");
                String[] output = exec(arguments);
                result.putString("stdout", output[0]);
                result.putString("stderr", output[1]);
                result.putInt("exitCode", Integer.parseInt(output[2]));
                result.putString("errmsg", "");
            }
        } catch (Exception e) {
            result.putInt("exitCode", -1);
            result.putString("errmsg", String.valueOf(e));
        }
        PendingIntent reply = intent.getParcelableExtra("com.termux.RUN_COMMAND_PENDING_INTENT", PendingIntent.class);
        if (reply != null) {
            try {
                reply.send(app, 0, new Intent().putExtra("result", result));
            } catch (PendingIntent.CanceledException ignored) {
                // The app no longer waits for this result.
            }
        }
    }

    private boolean externalAppsAllowed() throws Exception {
        File properties = new File(home, ".termux/termux.properties");
        return properties.isFile() && Files.readAllLines(properties.toPath()).stream()
                .anyMatch(line -> line.trim().matches("allow-external-apps\\s*=\\s*true"));
    }

    /**
     * Runs bash with the arguments in the sandbox home; returns stdout, stderr and the exit code.
     */
    public String[] exec(String... arguments) throws Exception {
        List<String> command = new ArrayList<>();
        command.add("bash");
        command.addAll(Arrays.asList(arguments));
        File out = File.createTempFile("stdout", ".txt", root);
        File err = File.createTempFile("stderr", ".txt", root);
        ProcessBuilder builder = new ProcessBuilder(command).directory(home).redirectOutput(out).redirectError(err);
        builder.environment().put("HOME", home.getPath());
        builder.environment().put("TERMUX_SDCARD", sdcard.getPath());
        String shims = new File("stubs/bin").getAbsolutePath();
        builder.environment().put("TERMUX_SHIMS", shims);
        builder.environment().put("PATH", shims + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        int exitCode = process.waitFor();
        String[] output = {Files.readString(out.toPath(), StandardCharsets.UTF_8), Files.readString(err.toPath(), StandardCharsets.UTF_8), String.valueOf(exitCode)};
        out.delete();
        err.delete();
        return output;
    }

    /**
     * A line typed into Termux's own shell, where no allow-external-apps check applies.
     */
    public String shell(String line) throws Exception {
        String[] output = exec("-lc", line);
        return output[0] + output[1];
    }

    /**
     * Ends the servers the scripts started in this sandbox.
     */
    public void stopServers() throws Exception {
        exec("-c", "for f in \"$HOME\"/zonegaze-flow/*.pid; do [ -f \"$f\" ] && kill \"$(cat \"$f\")\" 2>/dev/null; done; true");
    }
}
