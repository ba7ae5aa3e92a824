/*
 * Serves the app's bundled assets over HTTP, with one request per connection. handleConnection
 * reads the request line, accepts GET and HEAD, decodes the path and maps it to an asset name.
 * Paths under /api and /trpc get a 503 JSON body, sw.js gets a built-in service worker, index.html
 * gets a marker script injected, and an unknown asset falls back to the index.html shell. Every
 * reply goes through writeResponse. stop is synchronized and clears the running flag, the server
 * socket and the port.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StaticFileServer {
    public final Context context;
    public final AtomicBoolean running;

    /**
     * stop closes this socket and sets it to null; the field is volatile, so other threads see
     * that change.
     */
    public volatile ServerSocket serverSocket;

    public volatile Integer port;

    /**
     * A fixed JSON body sent with status 503 for any /api or /trpc path, encoded once as UTF-8.
     */
    public static final byte[] apiUnavailableBody;

    static {
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = "{\"error\":\"android_static_server\",\"message\":\"The Android APK started its bundled web server. Full ZoneGaze Flow runtime APIs are not bundled yet.\"}".getBytes(charset);
        apiUnavailableBody = bytes;
    }

    /**
     * The service worker served as sw.js. On install it skips waiting; on activate it deletes
     * every cache and claims open clients.
     */
    public static final byte[] serviceWorkerBytes;

    static {
        byte[] bArr = "self.addEventListener(\"install\", () => self.skipWaiting());\nself.addEventListener(\"activate\", (event) => {\n\tevent.waitUntil(Promise.all([\n\t\tcaches.keys().then((keys) => Promise.all(keys.map((key) => caches.delete(key)))),\n\t\tself.clients.claim(),\n\t]));\n});".getBytes(StandardCharsets.UTF_8);
        serviceWorkerBytes = bArr;
    }

    /**
     * The methods handleConnection accepts. The match is case-sensitive, so "get" gets 405.
     */
    public static final Set allowedMethods;

    static {
        Set of = ZoneGazeUtils.setOf(new String[]{"GET", "HEAD"});
        allowedMethods = of;
    }

    public StaticFileServer(Context context) {
        this.context = context;
        this.running = new AtomicBoolean(false);
    }

    /**
     * Decodes the page as UTF-8 and inserts a script setting window.__ZONE_ANDROID_STATIC_SERVER__
     * to true just before </head>.
     */
    public static byte[] injectScript(byte[] bytes) {
        String string = new String(bytes, StandardCharsets.UTF_8);
        return StringUtils.replace(string, "</head>", "<script>window.__ZONE_ANDROID_STATIC_SERVER__=true;</script></head>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Uses the text after the last dot anywhere in the path, matched case-sensitively:
     * "app.min.js" gives "js", while "logo.PNG" and a path with no dot fall to
     * application/octet-stream.
     */
    public static String contentTypeFor(String str) {
        String sb;
        int lastIndexOf = str.lastIndexOf(".", str.length() - 1);
        if (lastIndexOf == -1) {
            sb = "";
        } else {
            sb = str.substring(lastIndexOf + 1, str.length());
        }
        switch (sb) {
            case "html":
                return "text/html; charset=utf-8";
            case "css":
                return "text/css; charset=utf-8";
            case "js":
                return "application/javascript; charset=utf-8";
            case "json":
            case "map":
            case "webmanifest":
                return "application/json; charset=utf-8";
            case "svg":
                return "image/svg+xml";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "xml":
                return "application/xml; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * The socket gets a 10-second read timeout, only the request line is read, and headers are
     * ignored. A client that closes before sending a line gets no reply.
     */
    public final void handleConnection(Socket socket) throws IOException, IllegalAccessException, InvocationTargetException {
        List requestParts;
        Context context = this.context;
        socket.setSoTimeout(10000);
        InputStreamReader inputStreamReader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        String readLine = new BufferedReader(inputStreamReader, 8192).readLine();
        if (readLine == null) {
            return;
        }
        // Split the request line on spaces
        String[] delimiters = {" "};
        String delimiter = delimiters[0];
        if (delimiter.length() == 0) {
            List delimiterList = Arrays.asList(delimiters);
            LayoutBuilder ranges = new LayoutBuilder(readLine, new UnitAction(delimiterList));
            WrappedIterable iterable = new WrappedIterable(ranges);
            ArrayList arrayList = new ArrayList<>(CollectionUtils.sizeOrDefault(iterable));
            requestParts = arrayList;
            SubstringMatchIterator it = new SubstringMatchIterator(ranges);
            while (it.hasNext()) {
                IntRangeBase range = (IntRange) it.next();
                arrayList.add(readLine.subSequence(range.first, range.last + 1).toString());
            }
        } else {
            // Splits at each single space, so "GET /app.js?v=3 HTTP/1.1" gives GET, /app.js?v=3
            // and HTTP/1.1, and two spaces in a row give an empty part.
            int index = StringUtils.indexOf(readLine, delimiter, 0, false);
            if (index != -1) {
                ArrayList parts = new ArrayList<>(10);
                int start = 0;
                do {
                    parts.add(readLine.subSequence(start, index).toString());
                    start = delimiter.length() + index;
                    index = StringUtils.indexOf(readLine, delimiter, start, false);
                } while (index != -1);
                parts.add(readLine.subSequence(start, readLine.length()).toString());
                requestParts = parts;
            } else {
                requestParts = ListUtils.listOf(readLine.toString());
            }
        }
        String method = (String) (requestParts.isEmpty() ? null : requestParts.get(0));
        // A request needs both a method and a target; a line with no space, or with any method
        // other than GET or HEAD, gets 405.
        if (!(requestParts.size() >= 2) || !allowedMethods.contains(method)) {
            byte[] bytes = "Method Not Allowed".getBytes(StandardCharsets.UTF_8);
            writeResponse(socket, 405, bytes, "text/plain; charset=utf-8", null);
            return;
        }
        // The query string is removed before URL-decoding, so an encoded "?" in the path stays
        // part of the name; a "+" in a path is a plus, not a space, and a malformed escape gets
        // 400.
        String decode;
        try {
            decode = URLDecoder.decode(StringUtils.replace(StringUtils.substringBefore((String) requestParts.get(1), "?"), "+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (IllegalArgumentException malformed) {
            decode = null;
        }
        // Map the request path to an asset name; null rejects parent-directory paths and
        // malformed escapes
        String path;
        if (decode == null || StringUtils.contains(decode, "..")) {
            path = null;
        } else if (!decode.equals("/api") && !decode.startsWith("/api/") && !decode.equals("/trpc")
                && !decode.startsWith("/trpc/")) {
            // "/" and "//" go straight to index.html. Otherwise one leading slash is removed, so
            // "/css/app.css" becomes "css/app.css", and a result that is blank still gives
            // index.html.
            if (!decode.equals("/") && !decode.equals("/") && !decode.equals("//")) {
                path = StringUtils.removePrefix(decode, "/");
                if (StringUtils.isBlank(path)) {
                    path = "index.html";
                }
            } else {
                path = "index.html";
            }
        } else {
            // /api, /trpc and any path under them become this sentinel, which is answered with 503
            // below.
            path = "__api_unavailable__";
        }
        if (path == null) {
            writeResponse(socket, 400, "Bad Request".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8", null);
            return;
        }
        if (path.equals("__api_unavailable__")) {
            writeResponse(socket, 503, apiUnavailableBody, "application/json; charset=utf-8", null);
            return;
        }
        try {
            // sw.js is checked before the asset lookup, so an asset with that name is never read.
            if (path.equals("sw.js")) {
                writeResponse(socket, 200, serviceWorkerBytes, "application/javascript; charset=utf-8", null);
                return;
            }
            // A missing asset throws FileNotFoundException, which the catch below turns into the
            // shell response.
            InputStream inputStream = context.getAssets().open(path);
            try {
                byte[] readAllBytes;
                if (path.equals("index.html")) {
                    readAllBytes = injectScript(ZoneGazeUtils.readAllBytes(inputStream));
                } else {
                    readAllBytes = ZoneGazeUtils.readAllBytes(inputStream);
                }
                byte[] body;
                if (ZoneGazeUtils.equalsNullSafe(method, "HEAD")) {
                    body = new byte[0];
                } else {
                    body = readAllBytes;
                }
                String contentType = contentTypeFor(path);
                Integer length = readAllBytes.length;
                // For HEAD the body is empty, so the full size is passed as Content-Length; for a
                // non-empty GET, null lets writeResponse use the body length.
                writeResponse(socket, 200, body, contentType, body.length != 0 ? null : length);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    ZoneGazeUtils.closeAndSuppress(inputStream, th);
                }
            }
            ZoneGazeUtils.closeAndSuppress(inputStream, null);
            return;
        } catch (FileNotFoundException unused) {
            // Unknown asset: fall back to the app shell below
        }
        // An unknown asset gets index.html, with the marker script, as text/html and status 200.
        // If index.html itself is missing, this open throws FileNotFoundException to the caller.
        InputStream shellStream = context.getAssets().open("index.html");
        try {
            byte[] shell = injectScript(ZoneGazeUtils.readAllBytes(shellStream));
            // As for an asset, HEAD gets the shell's length with an empty body.
            boolean head = ZoneGazeUtils.equalsNullSafe(method, "HEAD");
            writeResponse(socket, 200, head ? new byte[0] : shell, "text/html; charset=utf-8", head ? shell.length : null);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                ZoneGazeUtils.closeAndSuppress(shellStream, th);
            }
        }
        shellStream.close();
    }

    /**
     * Repeated calls find a null socket and only reset the fields. If close fails, the error is
     * rethrown unchecked through sneakyThrow and the socket and port fields keep their values.
     */
    public final synchronized void stop() {
        try {
            running.set(false);
            ServerSocket serverSocket = this.serverSocket;
            if (serverSocket != null) {
                serverSocket.close();
            }
            this.serverSocket = null;
            this.port = null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping it; the RuntimeException
     * return type only lets callers write throw, and the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The reason phrase is OK for 200 and Error for any other status. Content-Length comes from
     * contentLength when it is given, else from body.length. Closing the socket's output stream
     * also closes the socket, so each connection gets exactly one response.
     */
    public static void writeResponse(Socket socket, int status, byte[] body, String contentType, Integer contentLength) throws IOException, IllegalAccessException, InvocationTargetException {
        String reason;
        if (status == 200) {
            reason = "OK";
        } else {
            reason = "Error";
        }
        String header = ("HTTP/1.1 " + status + ' ' + reason + "\r\n" + "Content-Type: " + contentType + "\r\n" + "Content-Length: " + (contentLength != null ? contentLength.intValue() : body.length) + "\r\n" + "Cache-Control: no-store\r\n" + "Connection: close\r\n\r\n");
        OutputStream outputStream = socket.getOutputStream();
        try {
            byte[] bytes = header.getBytes(StandardCharsets.UTF_8);
            outputStream.write(bytes);
            outputStream.write(body);
            outputStream.flush();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                ZoneGazeUtils.closeAndSuppress(outputStream, th);
            }
        }
        outputStream.close();
    }
}
