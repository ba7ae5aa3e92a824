package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled web server's answers, on a loopback socket as Termux's download reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticFileServerTest {
    private final StaticFileServer server = new StaticFileServer(RuntimeEnvironment.getApplication());

    /**
     * Stopping after each test leaves port null, so the next test binds a fresh socket.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    private String request(String line) throws Exception {
        // port is null until the first request of a test.
        if (server.port == null) {
            java.net.ServerSocket socket = new java.net.ServerSocket(0, 8, java.net.InetAddress.getByName("127.0.0.1"));
            server.serverSocket = socket;
            server.port = socket.getLocalPort();
            server.running.set(true);
            ZoneGazeUtils.startDaemonThread("zone-embedded-web-server", new MultiTask(server, socket, 2), 21);
        }
        try (Socket socket = new Socket("127.0.0.1", server.port)) {
            OutputStream out = socket.getOutputStream();
            // Sends the request line, a Host header and the blank line that ends the headers.
            // Passing just "GET" checks a line without a path.
            out.write((line + "\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            // ISO-8859-1 maps each byte to one char, so string lengths equal byte counts for the
            // Content-Length check.
            return new String(ZoneGazeUtils.readAllBytes(in), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void servesAssetsTheShellAndTheServiceWorker() throws Exception {
        String index = request("GET / HTTP/1.1");
        assertTrue(index, index.startsWith("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\n"));
        assertTrue(index.contains("<script>window.__ZONE_ANDROID_STATIC_SERVER__=true;</script></head>"));
        // A client-side route with a query gets the same HTML shell as /.
        assertEquals(index, request("GET /projects/42?tab=files HTTP/1.1"));

        String archive = request("GET /termux/zonegaze-flow-runtime.tgz HTTP/1.1");
        assertTrue(archive.contains("Content-Type: application/octet-stream\r\n"));
        // Content-Length must equal the count of bytes after the blank line. HEAD reports the same
        // length and ends right after the headers.
        int length = Integer.parseInt(archive.replaceAll("(?s).*Content-Length: (\\d+).*", "$1"));
        assertEquals(length, archive.length() - archive.indexOf("\r\n\r\n") - 4);
        String head = request("HEAD /termux/zonegaze-flow-runtime.tgz HTTP/1.1");
        assertTrue(head.contains("Content-Length: " + length + "\r\n"));
        assertTrue(head.endsWith("\r\n\r\n"));

        // The service worker is served as JavaScript and deletes old caches.
        String worker = request("GET /sw.js HTTP/1.1");
        assertTrue(worker.contains("application/javascript") && worker.contains("caches.delete(key)"));
    }

    @Test
    public void refusesApisOtherMethodsAndParentPaths() throws Exception {
        // /api paths get 503, a POST 405, and a GET on /trpc a body naming android_static_server.
        // An encoded parent path gets 400, and a line with no path gets 405.
        assertTrue(request("GET /api/projects HTTP/1.1").startsWith("HTTP/1.1 503 Error"));
        assertTrue(request("POST /trpc HTTP/1.1").startsWith("HTTP/1.1 405 Error"));
        assertTrue(request("GET /trpc/x HTTP/1.1").contains("android_static_server"));
        assertTrue(request("GET /%2e%2e/secret HTTP/1.1").startsWith("HTTP/1.1 400 Error"));
        assertTrue(request("GET").startsWith("HTTP/1.1 405 Error"));
    }
}
