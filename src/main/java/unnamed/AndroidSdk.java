/*
 * Captures at class load the platform API level and a reflective handle to
 * Throwable.addSuppressed, each left null when unavailable, so closeAndSuppress can choose how to
 * record suppressed exceptions.
 */
package unnamed;

public abstract class AndroidSdk {
    public static final Integer SDK_INT;
    public static final java.lang.reflect.Method addSuppressedMethod;

    // Read reflectively so this also works where android.os.Build is absent.
    static {
        Integer num;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            num = obj instanceof Integer ? (Integer) obj : null;
        } catch (Throwable unused) {
            num = null;
        }
        // A missing, non-Integer or non-positive level is stored as null, which closeAndSuppress
        // treats as new enough for the direct call.
        SDK_INT = num != null && num.intValue() > 0 ? num : null;
        java.lang.reflect.Method method;
        try {
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (Throwable unused) {
            method = null;
        }
        addSuppressedMethod = method;
    }
}
