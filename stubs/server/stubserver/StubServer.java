// Stand-in for the app's backend: an in-memory HTTP server that answers the app's
// /index.php/api/shop/<endpoint> calls with the {re_code, re_message, act, re_result} envelope,
// takes uploads and serves the stored files back.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final String API = "/index.php/api/shop/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Db db = new Db();
    public Notices notices;
    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:httpPort, registers every endpoint and starts the notice socket on wsPort. */
    public static StubServer start(int httpPort, int wsPort) throws IOException {
        final StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0));
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.createContext(API, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                s.answer(ex, endpoint, s.routes.get(endpoint));
            }
        });
        s.routeRaw("/upload.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.answer(ex, "upload.php", new Handler() {
                    @Override
                    public Object handle(Req req) throws ApiError {
                        req.shop();
                        Object[] file = req.files.get("file");
                        if (file == null) {
                            throw new ApiError(1, "没有上传文件");
                        }
                        return s.store((String) file[0], (byte[]) file[1]);
                    }
                });
            }
        });
        s.routeRaw("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] bytes;
                synchronized (s.db) {
                    bytes = s.db.files.get(ex.getRequestURI().getPath());
                }
                if (bytes == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                String path = ex.getRequestURI().getPath();
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        AccountApi.register(s);
        ShopApi.register(s);
        GoodsApi.register(s);
        OrderApi.register(s);
        MoneyApi.register(s);
        s.server.start();
        s.notices = Notices.start(wsPort);
        return s;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        if (notices != null) {
            notices.stop();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** endpoint: the name after /index.php/api/shop/, e.g. "shop__order_list". */
    public void route(String endpoint, Handler h) {
        routes.put(endpoint, h);
    }

    /** Any other path, e.g. "/files/". */
    public void routeRaw(String path, HttpHandler h) {
        server.createContext(path, h);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Keeps bytes under a new /files/ path and answers the URL that serves them. */
    public String store(String fileName, byte[] bytes) {
        synchronized (db) {
            String path = "/files/" + db.nextId() + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            db.files.put(path, bytes);
            return url(path);
        }
    }

    /** Runs h on the request and writes the envelope; always HTTP 200. */
    void answer(HttpExchange ex, String endpoint, Handler h) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("act", endpoint);
        try {
            if (h == null) {
                throw new ApiError(1, "未知接口: " + endpoint);
            }
            Req req = new Req(db, ex.getRequestHeaders().getFirst("Content-Type"), body.toByteArray(),
                    ex.getRequestURI().getRawQuery());
            Object result;
            synchronized (db) {
                result = h.handle(req);
            }
            reply.addProperty("re_code", 0);
            reply.addProperty("re_message", "ok");
            if (result != null) {
                reply.add("re_result", GSON.toJsonTree(result));
            }
        } catch (ApiError e) {
            reply.addProperty("re_code", e.code);
            reply.addProperty("re_message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("re_code", 1);
            reply.addProperty("re_message", "服务器错误: " + e);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Ports from -Dstub.port (18080) and -Dstub.wsport (18081); runs until killed. */
    public static void main(String[] args) {
        StubServer s;
        try {
            s = start(Integer.getInteger("stub.port", 18080), Integer.getInteger("stub.wsport", 18081));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("Stand-in backend on " + s.url("") + ", notices on ws://127.0.0.1:"
                + Integer.getInteger("stub.wsport", 18081) + "; app: -Dmerchant.host=" + s.url(""));
    }
}
