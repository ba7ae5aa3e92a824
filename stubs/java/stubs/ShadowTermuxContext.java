package stubs;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric shadow that hands each RUN_COMMAND service intent to the Termux stand-in, as
 * Android would start Termux's RunCommandService; other services behave as Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowTermuxContext extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        if ("com.termux.RUN_COMMAND".equals(service.getAction()) && Termux.current != null && Termux.current.installed) {
            Termux.current.accept(service);
            // Implicit intents give null here; Android throws instead.
            return service.getComponent();
        }
        return super.startForegroundService(service);
    }
}
