// Stand-in for the mall server (the endpoints in com.garravio.brinotra.util.Constant), which cannot
// be had: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers each request
// path from a JSON file under stubs/server/ (relative to the working directory, the project dir).
//
// Path rule: request path "/api/GET_MALLINFO_V2" answers stubs/server/api/GET_MALLINFO_V2.json.
// An answer that depends on the request goes into a file with a suffix "@name=value", for example
// stubs/server/api/GET_VERSION@pm=4.json; the request's parameters (query string and form-encoded
// POST body) are tried in name order, the first file that exists wins, else the plain file.
// In the files, "{root}" stands for url() (so image addresses point at this server).
// A path ending in .png/.jpg/.jpeg/.gif answers a small solid-colour PNG; a page of the web view,
// path "/lapp/Mall/Help", answers stubs/server/lapp/Mall/Help.html as text/html.
// A path with no file answers {"m":0,"_e":...}, which the app's CheckCallback shows as an error.
//
// The app is pointed at it by the system property brinotra.server = url(), set before
// com.garravio.brinotra.util.Constant is first loaded.
package com.garravio.brinotra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    /** Folder of the answers, relative to the working directory. */
    public static final File DIR = new File(System.getProperty("user.dir"), "stubs/server");

    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        final StubServer stub = new StubServer(server, executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.answer(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    /** Root URL, ending with "/", to put in the system property brinotra.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String lower = path.toLowerCase();
        byte[] body;
        String type;
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            body = png();
            type = "image/png";
        } else {
            Map<String, String> params = new TreeMap<String, String>();
            readParams(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
                readParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            File file = find(path, params);
            File page = new File(DIR, path + ".html");
            if (file == null && page.isFile() && !path.contains("..")) {
                file = page;
            }
            String text;
            if (file != null) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{root}", url());
            } else {
                text = "{\"m\":0,\"_e\":\"服务器替身没有此接口的数据: " + path + "\"}";
            }
            body = text.getBytes(StandardCharsets.UTF_8);
            type = (file == page ? "text/html" : "application/json") + "; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The suffixed file of the first parameter (in name order) that has one, else the plain file. */
    private static File find(String path, Map<String, String> params) {
        String base = path.startsWith("/") ? path.substring(1) : path;
        if (base.isEmpty() || base.contains("..")) {
            return null;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            File file = new File(DIR, base + "@" + e.getKey() + "=" + e.getValue() + ".json");
            if (file.isFile()) {
                return file;
            }
        }
        File file = new File(DIR, base + ".json");
        return file.isFile() ? file : null;
    }

    /** Adds the pairs of a form-encoded string (a=1&b=2) to params; a later value replaces an earlier one. */
    private static void readParams(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] pngBytes;

    /** A 64x64 solid-colour PNG, made once. */
    private static synchronized byte[] png() throws IOException {
        if (pngBytes == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(0xE8, 0x6A, 0x5C).getRGB();
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            pngBytes = out.toByteArray();
        }
        return pngBytes;
    }
}
