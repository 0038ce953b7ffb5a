// A small working stand-in for the app's media server (Masterurl.URL), which can't be had here.
// It answers under /5dplayer/ what the app calls, from stubs/employees.csv and the files of stubs/uploads/.
// Start it from the project root, after a build has made its certificate (target/stub-key.p12):
//     java stubs/MediaServer.java [port]   (default port 18089)
// The app reaches it as its HTTPS proxy: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>. The proxy tunnels
// each CONNECT to the server here, which answers over TLS as media-server.example (a JVM trusts it with
// -Djavax.net.ssl.trustStore=target/stub-trust.p12).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves JSON and file bytes over HTTPS on a loopback port the system picks, and listens on the
 * given port (18089 if none) for proxy connections. Each connection gets its own thread, which
 * skips the request head, replies that the connection is established, then copies bytes both ways
 * to the HTTPS server. Requests under /5dplayer/ dispatch on their first path segment. Login finds
 * an ID in the first column of employees.csv and returns that row keyed by the header. UserDetail
 * and file_info print one line per comma-separated timestamp. ViewFile lists upload files with
 * their modification times, and uploads returns one file's bytes. A path with too few segments
 * gets 400, and an unknown call or file gets 404.
 */
public class MediaServer {

    static final File EMPLOYEES = new File("stubs/employees.csv");
    static final File UPLOADS = new File("stubs/uploads");

    static final File KEY = new File("target/stub-key.p12");
    static final char[] PASSWORD = "stubpass".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/5dplayer/", MediaServer::handle);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, local);
        System.out.println("media server stand-in listening on 127.0.0.1:" + port);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress())).start();
        }
    }

    static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** Reads the proxy request (CONNECT host:443) up to its blank line, then joins the client to the server. */
    static void tunnel(Socket client, InetSocketAddress to) {
        try (Socket c = client; Socket server = new Socket(to.getAddress(), to.getPort())) {
            InputStream in = c.getInputStream();
            for (int run = 0, b; run < 4 && (b = in.read()) != -1; ) {
                run = (b == '\r' || b == '\n') ? run + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> {
                try {
                    server.getInputStream().transferTo(c.getOutputStream());
                    c.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            back.start();
            in.transferTo(server.getOutputStream());
            server.shutdownOutput();
            back.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] part = ex.getRequestURI().getPath().substring("/5dplayer/".length()).split("/", -1);
        try {
            switch (part[0]) {
                case "Login":
                    send(ex, 200, login(part[1]));
                    break;
                case "UserDetail":
                    send(ex, 200, record("open", part[1], part[2]));
                    break;
                case "file_info":
                    send(ex, 200, record("play", part[1], part[2]));
                    break;
                case "ViewFile":
                    send(ex, 200, viewFile());
                    break;
                case "uploads":
                    File f = new File(UPLOADS, part[1]);
                    if (f.isFile()) {
                        sendBytes(ex, 200, Files.readAllBytes(f.toPath()));
                    } else {
                        send(ex, 404, status("0", "No such file: " + part[1]));
                    }
                    break;
                default:
                    send(ex, 404, status("0", "Unknown call: " + part[0]));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            send(ex, 400, status("0", "Missing part of the path"));
        }
    }

    static String login(String id) throws IOException {
        List<String> lines = Files.readAllLines(EMPLOYEES.toPath(), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] cell = line.split(",", -1);
            if (cell[0].equals(id)) {
                List<String> fields = new ArrayList<>();
                for (int i = 0; i < head.length; i++) {
                    fields.add(quote(head[i]) + ":" + quote(cell[i]));
                }
                return "{\"status\":\"1\",\"message\":\"Login successful\",\"data\":[{"
                        + String.join(",", fields) + "}]}";
            }
        }
        return status("0", "No employee with ID " + id);
    }

    static String record(String what, String user, String list) {
        for (String timestamp : list.split(",")) {
            if (!timestamp.isEmpty()) {
                System.out.println(what + " " + user + " " + timestamp);
            }
        }
        return status("1", "Recorded");
    }

    static String viewFile() {
        List<String> files = new ArrayList<>();
        File[] all = UPLOADS.listFiles(File::isFile);
        for (File f : all == null ? new File[0] : all) {
            files.add("{\"file\":" + quote(f.getName()) + ",\"is_update\":"
                    + quote(Instant.ofEpochMilli(f.lastModified()).toString()) + "}");
        }
        return "{\"status\":\"1\",\"message\":\"Files\",\"data\":[" + String.join(",", files) + "]}";
    }

    static String status(String status, String message) {
        return "{\"status\":" + quote(status) + ",\"message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        sendBytes(ex, code, json.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
