// Stand-in for Instagram's server (which can't be reached here), for tests and runs: serves the
// users and posts held in a folder over HTTP on 127.0.0.1, and points the JVM's
// https://www.instagram.com/... requests at it.
//   <root>/<name>/<picture>      GET /<name>/?__a=1       -> graphql.user.profile_pic_url_hd
//   <root>/p/<code>/<media...>   GET /p/<code>/?__a=1     -> graphql.shortcode_media
//   every file                   GET /<path of the file>  -> its bytes
// Anything else answers 404.
package com.instagram.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class InstagramServer {

    /** Where the JVM-wide https handler finds the port of the server that now runs. */
    private static final String PORT_PROPERTY = "instagram.standin.port";

    private final File root;
    private final HttpServer server;
    private final String base;

    /** Starts serving root on a free port of 127.0.0.1 and sends www.instagram.com requests to it. */
    public InstagramServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        pointInstagramHere();
    }

    /** The URL under which this server serves the file at that path of its folder. */
    public String urlOf(String path) {
        return base + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        File target = new File(root, path);
        byte[] body = null;
        String type = "application/octet-stream";
        if ("__a=1".equals(query) && target.isDirectory()) {
            String[] parts = path.split("/");
            String json = parts.length == 3 && parts[1].equals("p") ? post(parts[2], target) : user(parts[1], target);
            if (json != null) {
                body = json.getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            }
        } else if (query == null && target.isFile()) {
            body = Files.readAllBytes(target.toPath());
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static File[] media(File folder) {
        File[] files = folder.listFiles(File::isFile);
        if (files != null) Arrays.sort(files);
        return files == null || files.length == 0 ? null : files;
    }

    private String user(String name, File folder) {
        File[] files = media(folder);
        if (files == null) return null;
        return "{\"graphql\":{\"user\":{\"profile_pic_url_hd\":" + quote(urlOf(name + "/" + files[0].getName())) + "}}}";
    }

    private String post(String code, File folder) {
        File[] files = media(folder);
        if (files == null) return null;
        String prefix = "p/" + code + "/";
        String media;
        if (files.length == 1) {
            media = isVideo(files[0])
                    ? "\"__typename\":\"GraphVideo\",\"video_url\":" + quote(urlOf(prefix + files[0].getName()))
                    : image(prefix + files[0].getName());
        } else {
            StringBuilder edges = new StringBuilder();
            for (File file : files) {
                String url = prefix + file.getName();
                edges.append(edges.length() == 0 ? "" : ",").append("{\"node\":{").append(isVideo(file)
                        ? "\"__typename\":\"GraphVideo\",\"src\":" + quote(urlOf(url)) : image(url)).append("}}");
            }
            media = "\"__typename\":\"GraphSidecar\",\"edge_sidecar_to_children\":{\"edges\":[" + edges + "]}";
        }
        return "{\"graphql\":{\"shortcode_media\":{" + media + "}}}";
    }

    /** An image's fields: display_resources in three sizes, all served from the one file held. */
    private String image(String path) {
        StringBuilder resources = new StringBuilder();
        for (int width : new int[]{640, 750, 1080}) {
            resources.append(resources.length() == 0 ? "" : ",")
                    .append("{\"config_width\":").append(width).append(",\"src\":").append(quote(urlOf(path))).append("}");
        }
        return "\"__typename\":\"GraphImage\",\"display_resources\":[" + resources + "]";
    }

    private static boolean isVideo(File file) {
        return file.getName().endsWith(".mp4");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Sends https://www.instagram.com/... to http://127.0.0.1:<port>/... of the server that runs
     * now; other https hosts keep the JVM's own handler. The factory can be set once per JVM.
     */
    private static synchronized void pointInstagramHere() throws IOException {
        final URL defaultHttps = new URL("https://www.instagram.com/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String port = System.getProperty(PORT_PROPERTY);
                    if ("www.instagram.com".equals(url.getHost()) && port != null) {
                        return new URL("http://127.0.0.1:" + port + url.getFile()).openConnection();
                    }
                    return new URL(defaultHttps, url.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier server of this JVM; it reads the port of this one
        }
    }
}
