/*
 * Holds a WebView together with shared static data: a set of reserved ports and a JavaScript
 * snippet for clearing web caches.
 */
package unnamed;

import android.webkit.WebView;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class WebCacheCleaner {
    public static boolean cleared;
    /**
     * Built once in the static block; LinkedHashSet keeps the range ports first, then 4173 and
     * 4217, and drops any duplicates.
     */
    public static final LinkedHashSet reservedPorts;
    public final WebView webView;
    public boolean ready;
    public static final String clearCacheScript;

    static {
        Set rangePorts = CollectionUtils.toSet(new IntRange(3484, 3489, 1));
        Collection of = ZoneGazeUtils.setOf(new Integer[]{4173, 4217});
        // The capacity is sized for the sum of both parts, so adding them does not make the set
        // grow.
        LinkedHashSet linkedHashSet = new LinkedHashSet(ZoneGazeUtils.capacityFor(of.size() + rangePorts.size()));
        linkedHashSet.addAll(rangePorts);
        linkedHashSet.addAll(of);
        reservedPorts = linkedHashSet;
        // The script unregisters every service worker and deletes every Cache Storage entry, and
        // resolves to "cleared" or, if any step throws, to "failed".
        clearCacheScript = "(async function() {\n\ttry {\n\t\tif (\"serviceWorker\" in navigator) {\n\t\t\tconst registrations = await navigator.serviceWorker.getRegistrations();\n\t\t\tawait Promise.all(registrations.map((registration) => registration.unregister()));\n\t\t}\n\t\tif (\"caches\" in window) {\n\t\t\tconst keys = await caches.keys();\n\t\t\tawait Promise.all(keys.map((key) => caches.delete(key)));\n\t\t}\n\t\treturn \"cleared\";\n\t} catch (error) {\n\t\treturn \"failed\";\n\t}\n})();";
    }

    public WebCacheCleaner(WebView webView) {
        this.webView = webView;
    }
}
