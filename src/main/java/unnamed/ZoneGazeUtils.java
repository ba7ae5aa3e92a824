/*
 * Static helpers shared across the app: collection and array conversions, range clamping, storage
 * URI to path conversion, shell quoting, thread start-up, and persistence of the terminal setup
 * and connection-probe records. The save methods write the probe and setup records into the same
 * preference files and keys that loadProbeState and loadSetupState read back, so those key strings
 * must stay in step on both sides. buildStatusMessage turns a runtime snapshot into the single
 * next instruction for the user. Apart from the shared empty arrays and the preference files, the
 * helpers keep no state.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetix.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public abstract class ZoneGazeUtils {
    /**
     * Shared zero-length arrays; toObjectArray returns EMPTY_OBJECTS for an empty collection
     * instead of allocating a new array each time.
     */
    public static final Object[] EMPTY_OBJECTS;
    public static final int[] EMPTY_INTS;
    public static final Object[] EMPTY_VALUES;

    static {
        EMPTY_OBJECTS = new Object[0];
        EMPTY_INTS = new int[0];
        EMPTY_VALUES = new Object[0];
    }

    /**
     * Two nulls count as equal; a null first argument is never dereferenced, while a non-null one
     * decides through its own equals.
     */
    public static boolean equalsNullSafe(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Closes the resource while preserving an exception already in flight: with no primary
     * throwable any close failure propagates, otherwise it is attached to the primary as
     * suppressed and swallowed. A null closeable does nothing.
     */
    public static final void closeAndSuppress(Closeable closeable, Throwable throwable) throws IOException, IllegalAccessException, InvocationTargetException {
        if (closeable != null) {
            if (throwable == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable t) {
                // Throwable.addSuppressed refuses to suppress a throwable into itself, so the same
                // object is skipped.
                if (throwable != t) {
                    Integer sdkInt = AndroidSdk.SDK_INT;
                    // Throwable.addSuppressed exists only from API level 19, so older devices use
                    // the handle looked up in AndroidSdk, and when that is null the close failure
                    // is dropped. An unknown SDK level takes the direct call.
                    if (sdkInt != null && sdkInt < 19) {
                        // addSuppressed is looked up reflectively on old Android versions
                        Method method = AndroidSdk.addSuppressedMethod;
                        if (method != null) {
                            method.invoke(throwable, t);
                        }
                    } else {
                        throwable.addSuppressed(t);
                    }
                }
            }
        }
    }

    /**
     * Clamps into [minimumValue, maximumValue]: 7.5 in [0, 5] gives 5 and -1 gives 0. An inverted
     * range throws, and a NaN value fails both comparisons and comes back unchanged.
     */
    public static float coerceInFloat(float value, float minimumValue, float maximumValue) {
        if (minimumValue > maximumValue)
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        if (value < minimumValue)
            return minimumValue;
        if (value > maximumValue)
            return maximumValue;
        return value;
    }
    /**
     * Clamps into [0, maximumValue] with the lower bound fixed at zero: coerceInInt(-3, 10) is 0
     * and coerceInInt(15, 10) is 10. A negative maximum throws.
     */
    public static int coerceInInt(int value, int maximumValue) {
        if (maximumValue < 0) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum 0.");
        }
        return value < 0 ? 0 : value > maximumValue ? maximumValue : value;
    }

    // Collapses the sorted distinct values into a text such as "1-3, 5".
    public static final String formatIntRanges(List<Integer> list) {
        // Input order and duplicates don't matter because the values pass through a TreeSet first,
        // so [9, 7, 8, 8, 12] becomes [7, 8, 9, 12] and then "7-9, 12". An empty input gives an
        // empty string.
        if (list.isEmpty()) {
            return "";
        }
        TreeSet treeSet = new TreeSet();
        CollectionUtils.toCollection(list, treeSet);
        List rangeList = CollectionUtils.toList(treeSet);
        ArrayList arrayList = new ArrayList();
        Integer rangeStart = (Integer) CollectionUtils.first(rangeList);
        // tailList holds every element after the first: empty for one element, a singleton of the
        // last for two, and otherwise a copy from index 1, walked by index for random-access lists
        // and by a list iterator for the rest.
        int tail = rangeList.size() - 1;
        List tailList;
        if (tail <= 0) {
            tailList = Collections.EMPTY_LIST;
        } else {
            if (tail == 1) {
                if (rangeList.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                tailList = singletonListOf(rangeList.get(rangeList.size() - 1));
            } else {
                ArrayList arrayList2 = new ArrayList(tail);
                if (rangeList instanceof RandomAccess) {
                    int size = rangeList.size();
                    for (int index = 1; index < size; index++) {
                        arrayList2.add(rangeList.get(index));
                    }
                } else {
                    Iterator listIterator = rangeList.listIterator(1);
                    while (listIterator.hasNext()) {
                        arrayList2.add(listIterator.next());
                    }
                }
                tailList = arrayList2;
            }
        }
        // Extends the current run while each value is exactly one above rangeEnd; a gap closes the
        // run as "start" or "start-end" and opens a new one. For [7, 8, 9, 12], 8 and 9 extend the
        // run to 7-9 and 12 starts a new run.
        Iterator it = tailList.iterator();
        Integer rangeEnd = rangeStart;
        while (it.hasNext()) {
            Integer next = (Integer) it.next();
            int expected = rangeEnd.intValue() + 1;
            if (next == null || next.intValue() != expected) {
                arrayList.add(equalsNullSafe(rangeStart, rangeEnd) ? String.valueOf(rangeStart) : rangeStart + "-" + rangeEnd);
                rangeStart = next;
                rangeEnd = next;
            } else {
                rangeEnd = next;
            }
        }
        // The last open run is closed only here, after the loop, so this step is needed even for a
        // single value.
        arrayList.add(equalsNullSafe(rangeStart, rangeEnd) ? String.valueOf(rangeStart) : rangeStart + "-" + rangeEnd);
        StringBuilder sb = new StringBuilder();
        // No prefix or suffix, so the result carries no brackets.
        CollectionUtils.joinTo(arrayList, sb, ", ", "", "", "...", null);
        return sb.toString();
    }

    public static String resolveStoragePath(String treeUri) {
        try {
            if (treeUri.startsWith("file://")) {
                String path = URLDecoder.decode(StringUtils.replace(StringUtils.removePrefix(treeUri, "file://"), "+", "%2B"), "UTF-8");
                if (!StringUtils.isBlank(path)) {
                    return path;
                }
            } else {
                String documentId;
                String treeId;
                // The tree id is the segment after "/tree/" up to the next slash, still
                // percent-encoded; "primary%3ADownload%2FX" decodes to "primary:Download/X".
                if (treeUri.startsWith("content://com.android.externalstorage.documents/")
                        && !StringUtils.isBlank(treeId = StringUtils.substringBefore(StringUtils.substringAfter(treeUri, "/tree/", ""), "/"))) {
                    documentId = URLDecoder.decode(StringUtils.replace(treeId, "+", "%2B"), "UTF-8");
                } else {
                    documentId = null;
                }
                if (documentId != null) {
                    int colon = StringUtils.indexOf(documentId, ":", 0, 6);
                    String volume;
                    if (colon == -1) {
                        volume = "";
                    } else {
                        volume = documentId.substring(0, colon);
                    }
                    // The part before the colon names the volume and the rest, with slashes
                    // trimmed, is the path inside it, so "primary:Download/X" resolves to
                    // "/sdcard/Download/X". A blank volume gives null.
                    if (!StringUtils.isBlank(volume)) {
                        String relativePath = StringUtils.trimChars(StringUtils.substringAfter(documentId, ":", ""), '/');
                        String volumeId = volume.toLowerCase(Locale.ROOT);
                        String root;
                        if (volumeId.equals("primary")) {
                            root = "/sdcard";
                        } else if (volumeId.equals("home")) {
                            root = "/sdcard/Documents";
                        } else {
                            // Other volume ids, lowercased first, map to /storage/<id> only if
                            // they hold nothing but lowercase letters, digits, underscore and
                            // hyphen: "1A2B-3C4D" becomes "/storage/1a2b-3c4d", while an id
                            // containing a dot is rejected.
                            Pattern pattern = Pattern.compile("[a-z0-9_-]+");
                            if (pattern.matcher(volumeId).matches()) {
                                root = "/storage/".concat(volumeId);
                            } else {
                                root = null;
                            }
                        }
                        if (root != null) {
                            // An empty relative path yields the volume root itself, without a
                            // trailing slash.
                            if (StringUtils.isBlank(relativePath)) {
                                return root;
                            }
                            return root + "/" + relativePath;
                        }
                    }
                }
            }
            return null;
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch should not run; sneakyThrow
            // rethrows the checked exception unchanged without a throws clause.
            throw ZoneGazeUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Returns the wrapper class for a primitive type, Void for void, and any non-primitive type
     * unchanged.
     */
    public static final Class toBoxedClass(TypeHolder toTypeInfo) {
        Class<?> type = toTypeInfo.type;
        if (type.isPrimitive()) {
            switch (type.getName()) {
                case "byte": {
                    return Byte.class;
                }
                case "short": {
                    return Short.class;
                }
                case "int": {
                    return Integer.class;
                }
                case "float": {
                    return Float.class;
                }
                case "long": {
                    return Long.class;
                }
                case "double": {
                    return Double.class;
                }
                case "boolean": {
                    return Boolean.class;
                }
                case "char": {
                    return Character.class;
                }
                case "void": {
                    return Void.class;
                }
            }
        }
        return type;
    }

    /**
     * Returns an immutable one-element list; formatIntRanges uses it as the tail when there are
     * exactly two values.
     */
    public static List singletonListOf(Object element) {
        List<Object> singletonList = Collections.singletonList(element);
        return singletonList;
    }

    /**
     * Picks a hash table capacity that holds i entries at a 0.75 load factor without resizing: 4
     * gives (int)(4 / 0.75 + 1) = 6, values below 3 get i + 1, and anything from 2^30 up is capped
     * at Integer.MAX_VALUE. Negative input comes back unchanged.
     */
    public static int capacityFor(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        if (i < 1073741824) {
            return (int) ((i / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Records a failed connection probe: connected is forced to false and the timestamp is stored
     * as updated_at. A message mentioning both allow-external-apps and true is replaced by the
     * fixed instructions for enabling external commands, so the user sees what to do rather than
     * the raw error; a blank message, or one already equal to that text, is stored as given.
     */
    public static void saveProbeError(Context context, String message, long timestamp) {
        SharedPreferences.Editor putBoolean = context.getSharedPreferences("zonegaze_flow_termux_probe", Context.MODE_PRIVATE).edit().putLong("updated_at", timestamp).putBoolean("connected", false);
        if (!StringUtils.isBlank(message)
                && !message.equals("Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.")) {
            String lower = message.toLowerCase(Locale.ROOT);
            if (StringUtils.contains(lower, "allow-external-apps") && StringUtils.contains(lower, "true")) {
                message = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
            }
        }
        putBoolean.putString("error_message", message).apply();
    }

    /**
     * Applies the same message rewriting as saveProbeError to the setup record: state becomes
     * "failed", succeeded becomes false, and the text goes under message, which loadSetupState
     * reports unless the run has timed out.
     */
    public static void saveSetupFailure(Context context, String message, long timestamp) {
        SharedPreferences.Editor putBoolean = context.getSharedPreferences("zonegaze_flow_termux_setup", Context.MODE_PRIVATE).edit().putLong("updated_at", timestamp).putString("state", "failed").putBoolean("succeeded", false);
        if (!StringUtils.isBlank(message)
                && !message.equals("Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.")) {
            String lower = message.toLowerCase(Locale.ROOT);
            if (StringUtils.contains(lower, "allow-external-apps") && StringUtils.contains(lower, "true")) {
                message = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
            }
        }
        putBoolean.putString("message", message).apply();
    }

    /**
     * Stamps only started_at; the other probe fields keep their previous values until a result is
     * saved.
     */
    public static void saveProbeStart(Context context, long timestamp) {
        context.getSharedPreferences("zonegaze_flow_termux_probe", Context.MODE_PRIVATE).edit().putLong("started_at", timestamp).apply();
    }

    /**
     * Returns the first unmet requirement in a fixed order, so the user gets one next step:
     * installation, permission registration and grant, a pending bridge check, the
     * external-commands block, the bridge connection, the overlay permission, a running setup, and
     * installed tools and runtime. The started flag matters only once all of these pass; with
     * everything installed and connected but started false, the result is the prompt to tap Start.
     */
    public static String buildStatusMessage(TermuxRuntimeState termuxRuntimeState, boolean started) {
        boolean commandRun = termuxRuntimeState.termuxOpenedForSetup;
        boolean permissionKnown = termuxRuntimeState.runCommandPermissionKnown;
        if (!termuxRuntimeState.installed) {
            return "Install Termux.";
        }
        if (termuxRuntimeState.googlePlayBuild && !permissionKnown) {
            return "Replace Play Store Termux with F-Droid or GitHub Termux. Then reinstall/update ZoneGaze Flow.";
        }
        if (!permissionKnown) {
            return "Install Termux from F-Droid/GitHub, then reinstall or update ZoneGaze Flow so Android registers the Termux permission.";
        }
        if (!termuxRuntimeState.runCommandPermissionRequested) {
            return "Reinstall or update ZoneGaze Flow after Termux is installed.";
        }
        if (!termuxRuntimeState.runCommandPermissionGranted) {
            return "Allow ZoneGaze Flow to send commands to Termux so it can set up and start the local runtime. Tap Grant Termux permission; Android may ask first, then open Permissions > Additional permissions if more approval is needed.";
        }
        if (termuxRuntimeState.commandBridgeChecking) {
            return "Waiting for Termux to return the connection check result.";
        }
        // The external-commands block has two stages: first the command must be copied, then the
        // terminal must have been opened to run it. Once it has been opened, the connection checks
        // below choose the text.
        boolean blocked = termuxRuntimeState.termuxExternalAppsBlocked;
        if (blocked && !termuxRuntimeState.termuxExternalAppsCommandCopied) {
            return "Copy the Termux command. Paste it in Termux, press Enter, force close and reopen Termux, then return here.";
        }
        if (blocked && !commandRun) {
            return "Open Termux, paste the copied command if needed, press Enter, force close and reopen Termux, then return here.";
        }
        boolean connected = termuxRuntimeState.commandBridgeConnected;
        // A disconnected bridge gets different advice depending on whether the terminal was
        // already opened for setup.
        if (!connected && commandRun) {
            return "Tap Check connection. If it still fails, run the copied Termux command, force close and reopen Termux, then check again.";
        }
        if (!connected) {
            return "Open Termux. If the copied command has not been run yet, paste it there, press Enter, force close and reopen Termux, then tap Check connection.";
        }
        if (!termuxRuntimeState.termuxOverlayPermissionGranted) {
            return "Allow Termux Display over other apps permission, then return to ZoneGaze Flow.";
        }
        if (termuxRuntimeState.setup.running) {
            return "Setup / Update is running in Termux. Wait for it to finish, then return here.";
        }
        if (!termuxRuntimeState.nodeInstalled || !termuxRuntimeState.gitInstalled || !termuxRuntimeState.runtimeInstalled) {
            return "Tap Setup / Update. Start is enabled only after the ZoneGaze Flow runtime is installed.";
        }
        if (!started) {
            return "Tap Start, then Open.";
        }
        return "Everything needed is ready. Use Start, Stop, Copy URL, and Open in ZoneGaze Flow app ports.";
    }

    /**
     * Rebuilds the probe snapshot from the preference file that saveProbeStart and saveProbeError
     * write; absent values default to 0, false or null.
     */
    public static TermuxProbeSnapshot loadProbeState(MainActivity mainActivity) {
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("zonegaze_flow_termux_probe", Context.MODE_PRIVATE);
        int i = sharedPreferences.getInt("exit_code", Integer.MIN_VALUE);
        // Integer.MIN_VALUE is the default for a missing exit code and is mapped to null, so a
        // stored code equal to that value can't be told apart from none.
        Integer valueOf = i == Integer.MIN_VALUE ? null : Integer.valueOf(i);
        return new TermuxProbeSnapshot(sharedPreferences.getLong("started_at", 0L), sharedPreferences.getLong("updated_at", 0L), sharedPreferences.getBoolean("connected", false), sharedPreferences.getBoolean("node_installed", false), sharedPreferences.getBoolean("git_installed", false), sharedPreferences.getBoolean("git_identity_configured", false), sharedPreferences.getBoolean("git_ssh_key_configured", false), sharedPreferences.getString("git_public_key", null), sharedPreferences.getBoolean("runtime_installed", false), sharedPreferences.getBoolean("workspace_ready", false), valueOf, sharedPreferences.getString("error_message", null));
    }

    /**
     * Rebuilds the setup task state and decides whether a "running" record is still live; now must
     * use the same millisecond clock as the stored timestamps.
     */
    public static TermuxTaskState loadSetupState(MainActivity mainActivity, long now) {
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("zonegaze_flow_termux_setup", Context.MODE_PRIVATE);
        long startedAt = sharedPreferences.getLong("started_at", 0L);
        long updatedAt = sharedPreferences.getLong("updated_at", 0L);
        String string = sharedPreferences.getString("state", null);
        int i = sharedPreferences.getInt("exit_code", Integer.MIN_VALUE);
        Integer valueOf = i == Integer.MIN_VALUE ? null : Integer.valueOf(i);
        boolean runningState = equalsNullSafe(string, "running");
        // A run counts as stale after 30 minutes without a result
        boolean running = runningState && now - startedAt < 1800000L;
        // With startedAt 1000 and now 1801000 the gap is exactly 1800000, so running is false and
        // timedOut is true.
        boolean timedOut = runningState && now - startedAt >= 1800000L;
        // A timed-out run counts as a failure; next an explicit "ok" or "failed" state decides.
        // Otherwise the stored succeeded flag is used only if updated_at is not older than a
        // positive started_at, else the outcome is null, meaning unknown. A live "running" record
        // also reaches that last check.
        Boolean succeeded = timedOut ? Boolean.FALSE
                : equalsNullSafe(string, "ok") ? Boolean.TRUE
                : equalsNullSafe(string, "failed") ? Boolean.FALSE
                : updatedAt >= startedAt && startedAt > 0L ? Boolean.valueOf(sharedPreferences.getBoolean("succeeded", false)) : null;
        // A timed-out run replaces the stored message with instructions to inspect the log.
        String message = timedOut
                ? "Setup / Update has not returned a result. Copy the command below and paste it in Termux to inspect the log."
                : sharedPreferences.getString("message", null);
        return new TermuxTaskState(startedAt, updatedAt, running, succeeded, valueOf, message);
    }

    /**
     * Reads the stream to its end in 8192-byte chunks and returns every byte; the output buffer
     * starts at the larger of 8192 and available(). The stream is left open for the caller to
     * close.
     */
    public static final byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
        byte[] bArr = new byte[8192];
        for (int read = inputStream.read(bArr); read >= 0; read = inputStream.read(bArr)) {
            byteArrayOutputStream.write(bArr, 0, read);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    /**
     * Removes the given server ids from the pending set and deletes each id's pending_label_ and
     * pending_started_ entries in one edit. An empty list returns without touching preferences.
     */
    public static void clearPendingServers(Context context, List<String> serverIds) {
        SharedPreferences dashboardPrefs;
        Set pendingIds;
        if (serverIds.isEmpty()) {
            return;
        }
        dashboardPrefs = context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE);
        Set emptyIds = Collections.EMPTY_SET;
        Set<String> storedIds = dashboardPrefs.getStringSet("pending_server_ids", emptyIds);
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // LinkedHashSet before the removals.
        pendingIds = new LinkedHashSet(storedIds != null ? storedIds : emptyIds);
        pendingIds.removeAll(CollectionUtils.toSet(serverIds));
        SharedPreferences.Editor editor =
                dashboardPrefs.edit().putStringSet("pending_server_ids", pendingIds);
        for (String serverId : serverIds) {
            editor.remove("pending_label_" + serverId);
            editor.remove("pending_started_" + serverId);
        }
        editor.apply();
    }

    /**
     * No elements give the shared empty set and one gives an immutable singleton; otherwise a
     * LinkedHashSet sized with capacityFor keeps first-seen order and drops duplicates, so
     * setOf(a, b, a) holds a then b.
     */
    public static Set setOf(Object... elements) {
        if (elements.length <= 0) {
            return Collections.EMPTY_SET;
        }
        if (elements.length != 1) {
            LinkedHashSet linkedHashSet = new LinkedHashSet(capacityFor(elements.length));
            for (Object item : elements) {
                linkedHashSet.add(item);
            }
            return linkedHashSet;
        }
        Set<Object> singleton = Collections.singleton(elements[0]);
        return singleton;
    }

    /**
     * Makes a single POSIX shell word: each ' ends the quoted text, adds a double-quoted quote and
     * reopens the quotes, so it's becomes 'it'"'"'s'.
     */
    public static String shellQuote(String value) {
        return "'" + StringUtils.replace(value, "'", "'\"'\"'") + "'";
    }

    /**
     * done wins over next, so both true give DONE and neither gives WAITING.
     */
    public static StepState resolveStep(boolean done, boolean next) {
        if (done) {
            return StepState.DONE;
        }
        if (next) {
            return StepState.NEXT;
        }
        return StepState.WAITING;
    }

    public static void startDaemonThread(String name, Callback callback, int flags) {
        // The thread is a daemon unless bit value 2 of flags is set: flags 0 gives a daemon, flags
        // 2 a normal thread. The name is set before start().
        boolean daemon = (flags & 2) == 0;
        Thread thread = new ServerThread(callback);
        if (daemon) {
            thread.setDaemon(true);
        }
        thread.setName(name);
        thread.start();
    }

    /**
     * Throws a StateException naming the uninitialized property, with a stack trace that starts at
     * the caller.
     */
    public static void throwLateinit(String propertyName) {
        StateException exception = new StateException("lateinit property " + propertyName + " has not been initialized");
        String className = ZoneGazeUtils.class.getName();
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        // lastIndex ends at the last frame of this class in the trace array, which is the
        // outermost call into it; if no frame matches it stays -1 and the copy keeps the whole
        // trace.
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                lastIndex = index;
            }
        }
        // Drop the frames of this helper class from the trace
        exception.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex + 1, length));
        throw exception;
    }

    /**
     * Copies the elements into a new Object[] sized by size(), but the iterator decides the count:
     * a shorter walk is trimmed with copyOf and a longer one grows the array. An empty collection
     * returns the shared EMPTY_OBJECTS.
     */
    public static final Object[] toObjectArray(Collection collection) {
        int size = collection.size();
        if (size != 0) {
            Iterator it = collection.iterator();
            if (it.hasNext()) {
                Object[] objArr = new Object[size];
                int i = 0;
                while (true) {
                    int i2 = i + 1;
                    objArr[i] = it.next();
                    if (i2 >= objArr.length) {
                        if (!it.hasNext()) {
                            return objArr;
                        }
                        // Growth is about 1.5 times: 4 filled slots give (4 * 3 + 1) >>> 1 = 6. If
                        // that overflows to no larger value, the size jumps to 2147483645, and an
                        // array already that large throws OutOfMemoryError.
                        int i3 = ((i2 * 3) + 1) >>> 1;
                        if (i3 <= i2) {
                            i3 = 2147483645;
                            if (i2 >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        objArr = Arrays.copyOf(objArr, i3);
                    } else if (!it.hasNext()) {
                        return Arrays.copyOf(objArr, i2);
                    }
                    i = i2;
                }
            }
        }
        return EMPTY_OBJECTS;
    }

    /**
     * Fills objArr if it is large enough, otherwise a new array of the same component type sized
     * by size(); the walk then follows the iterator as toObjectArray does, growing or trimming as
     * needed.
     */
    public static final Object[] toTypedArray(Collection collection, Object[] objArr) {
        int size = collection.size();
        if (size == 0) {
            // An empty collection returns objArr itself, with its first slot nulled if it has one,
            // to mark the end.
            if (objArr.length > 0) {
                objArr[0] = null;
            }
            return objArr;
        }
        Iterator it2 = collection.iterator();
        if (!it2.hasNext()) {
            if (objArr.length > 0) {
                objArr[0] = null;
            }
            return objArr;
        }
        Object[] objArr2;
        if (size <= objArr.length) {
            objArr2 = objArr;
        } else {
            Object newInstance = Array.newInstance(objArr.getClass().getComponentType(), size);
            objArr2 = (Object[]) newInstance;
        }
        int i3 = 0;
        while (true) {
            int i4 = i3 + 1;
            objArr2[i3] = it2.next();
            if (i4 >= objArr2.length) {
                if (!it2.hasNext()) {
                    return objArr2;
                }
                int i5 = ((i4 * 3) + 1) >>> 1;
                if (i5 <= i4) {
                    i5 = 2147483645;
                    if (i4 >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                }
                objArr2 = Arrays.copyOf(objArr2, i5);
            } else if (!it2.hasNext()) {
                // When the caller's array was reused and has room, the slot after the last element
                // is set to null as an end marker and objArr is returned; a freshly allocated
                // array is trimmed to the element count instead. An exactly full reused array gets
                // no marker.
                if (objArr2 == objArr) {
                    objArr[i4] = null;
                    return objArr;
                }
                return Arrays.copyOf(objArr2, i4);
            }
            i3 = i4;
        }
    }

    /**
     * Returns the value of the first part from SplitIterator that starts with key followed by =,
     * so key "a" does not match "ab=1". The value is taken as is, without URL decoding; a missing
     * key and an empty value both give an empty string.
     */
    public static String getQueryParam(String query, String key) {
        SplitIterator it = new SplitIterator(query);
        String match = null;
        while (it.hasNext()) {
            String part = (String) it.next();
            if (part.startsWith(key.concat("="))) {
                match = part;
                break;
            }
        }
        String value = null;
        if (match != null) {
            value = StringUtils.substringAfter(match, "=", match);
        }
        return value == null ? "" : value;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes through unchanged;
        // callers write throw sneakyThrow(e) so the compiler sees that the branch ends.
        throw (T) thrown;
    }

}
