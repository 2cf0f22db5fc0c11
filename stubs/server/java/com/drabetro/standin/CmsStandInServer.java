// Stand-in for the CMS server, which can't be had here; serves its data files and counts what clients do.
package com.drabetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CmsStandInServer implements Closeable {
    private static final JsonPrimitive OK = new JsonPrimitive("ok");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, String> data = new HashMap<>();
    private final Map<String, List<JsonObject>> replies = new HashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextReplyId = new AtomicInteger(1000);

    private CmsStandInServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static CmsStandInServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "cms-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        CmsStandInServer standIn = new CmsStandInServer(server, executor);
        server.createContext("/", standIn::handle);
        server.setExecutor(executor);
        server.start();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int count(String key) {
        AtomicInteger n = counts.get(key);
        return n == null ? 0 : n.get();
    }

    public String data(String name) {
        synchronized (data) {
            if (!data.containsKey(name)) {
                data.put(name, load(name));
            }
            return data.get(name);
        }
    }

    public void setData(String name, String json) {
        synchronized (data) {
            data.put(name, json);
        }
    }

    public void fail(String path, boolean on) {
        if (on) {
            failing.add(path);
        } else {
            failing.remove(path);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static String load(String name) {
        byte[] bytes = resource(name + ".json");
        return bytes == null ? null : new String(bytes, UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            increment(path);
            if (query != null) {
                increment(path + "?" + query);
            }
            Map<String, String> params = new HashMap<>();
            parse(query, params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8), params);
            }
            try {
                respond(exchange, path, params);
            } catch (RuntimeException e) {
                send(exchange, 500, TEXT, String.valueOf(e));
            }
        }
    }

    private void respond(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (failing.contains(path)) {
            send(exchange, 500, TEXT, "failing on purpose");
        } else if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            byte[] bytes = resource("files/" + name);
            if (bytes == null) {
                send(exchange, 404, TEXT, "not found");
            } else {
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                        : name.endsWith(".gif") ? "image/gif" : "application/octet-stream");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } else {
            JsonElement answer = path.startsWith("/comment/") ? comment(path, params) : envelope(cms(path, params));
            send(exchange, answer == null ? 404 : 200, answer == null ? TEXT : JSON,
                    answer == null ? "not found" : answer.toString());
        }
    }

    private JsonElement cms(String path, Map<String, String> p) {
        return switch (path) {
            case "/menu" -> json("menu");
            case "/start" -> json("start");
            case "/invite/setting" -> json("invite");
            case "/install" -> counted("install:" + arg(p, "province") + "/" + arg(p, "city") + "/" + arg(p, "district"));
            case "/stat" -> OK;
            case "/live/detail" -> liveDetail(arg(p, "contentid"));
            case "/live/share" -> {
                increment("share:" + arg(p, "liveid"));
                yield staturl("share", arg(p, "liveid"));
            }
            case "/live/digg" -> digg(p);
            case "/live/posts" -> withDiggs(json("posts"), "top", "lists");
            case "/live/comments" -> comments(arg(p, "liveid"));
            case "/live/reply" -> reply(p);
            case "/live/related" -> json("related");
            case "/audio/detail" -> json("audio_" + arg(p, "contentid"));
            case "/integral" -> counted("integral:" + arg(p, "action"));
            default -> null;
        };
    }

    private JsonElement comment(String path, Map<String, String> p) {
        String topic = arg(p, "topic_id");
        if (path.equals("/comment/submit")) {
            increment("comment:" + topic);
        } else if (!path.equals("/comment/topic")) {
            return null;
        }
        int stored = json("topics") instanceof JsonObject topics ? intOf(topics, topic) : 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("cmt_sum", stored + count("comment:" + topic));
        return answer;
    }

    private JsonElement liveDetail(String contentid) {
        JsonElement live = json("live_" + contentid);
        if (live instanceof JsonObject item && item.get("liveid") instanceof JsonPrimitive liveid) {
            addCount(item, "digg", count("digg:live:" + liveid.getAsString()));
            addCount(item, "share", count("share:" + liveid.getAsString()));
        }
        return live;
    }

    private JsonElement digg(Map<String, String> p) {
        String postid = arg(p, "postid");
        String liveid = arg(p, "liveid");
        String[] target = !postid.isEmpty() ? new String[] {"post", postid}
                : !liveid.isEmpty() && !liveid.equals("0") ? new String[] {"live", liveid}
                : new String[] {"content", arg(p, "contentid")};
        increment("digg:" + target[0] + ":" + target[1]);
        return staturl("digg", target[1]);
    }

    private JsonElement comments(String liveid) {
        JsonElement comments = json("comments");
        if (comments instanceof JsonObject page && page.get("lists") instanceof JsonArray lists) {
            replies(liveid).forEach(reply -> lists.add(reply.deepCopy()));
        }
        return withDiggs(comments, "lists");
    }

    private JsonElement reply(Map<String, String> p) {
        String liveid = arg(p, "liveid");
        int id = nextReplyId.getAndIncrement();
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("publishid", id);
        reply.addProperty("digg", 0);
        reply.addProperty("avatar", url() + "files/thumb.png");
        reply.addProperty("name", "网友" + arg(p, "memberid"));
        reply.addProperty("type_name", "");
        reply.addProperty("published", "刚刚");
        reply.addProperty("text", arg(p, "text"));
        reply.addProperty("mediatype", "text");
        reply.add("images", new JsonArray());
        JsonObject replied = find(arg(p, "rid"), liveid);
        if (replied != null) {
            reply.add("replied", replied);
        }
        synchronized (replies) {
            replies.computeIfAbsent(liveid, k -> new ArrayList<>()).add(reply);
        }
        return counted("reply:" + liveid);
    }

    private JsonObject find(String rid, String liveid) {
        List<JsonElement> candidates = new ArrayList<>();
        for (String name : new String[] {"posts", "comments"}) {
            if (json(name) instanceof JsonObject page && page.get("lists") instanceof JsonArray lists) {
                lists.forEach(candidates::add);
            }
        }
        candidates.addAll(replies(liveid));
        return candidates.stream().filter(c -> c instanceof JsonObject && !rid.isEmpty() && rid.equals(idOf(c)))
                .map(c -> c.getAsJsonObject().deepCopy()).findFirst().orElse(null);
    }

    private List<JsonObject> replies(String liveid) {
        synchronized (replies) {
            return new ArrayList<>(replies.getOrDefault(liveid, List.of()));
        }
    }

    private JsonElement withDiggs(JsonElement page, String... fields) {
        for (String field : fields) {
            if (page instanceof JsonObject object && object.get(field) instanceof JsonArray posts) {
                posts.forEach(post -> addCount(post, "digg", count("digg:post:" + idOf(post))));
            }
        }
        return page;
    }

    private static JsonElement addCount(JsonElement item, String field, int n) {
        if (item instanceof JsonObject object) {
            object.addProperty(field, intOf(object, field) + n);
        }
        return item;
    }

    private JsonElement json(String name) {
        String text = data(name);
        return text == null ? JsonNull.INSTANCE : JsonParser.parseString(text.replace("{base}", url()));
    }

    private JsonElement counted(String key) {
        increment(key);
        return OK;
    }

    private JsonObject staturl(String type, String id) {
        JsonObject answer = new JsonObject();
        answer.addProperty("staturl", url() + "stat?type=" + type + "&id=" + URLEncoder.encode(id, UTF_8));
        return answer;
    }

    private static JsonElement envelope(JsonElement data) {
        if (data == null) {
            return null;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", true);
        envelope.add("data", data);
        return envelope;
    }

    private void increment(String key) {
        counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    private static byte[] resource(String name) {
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = CmsStandInServer.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void parse(String encoded, Map<String, String> params) {
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private static String arg(Map<String, String> params, String key) {
        return params.getOrDefault(key, "");
    }

    private static String idOf(JsonElement item) {
        return item instanceof JsonObject object && object.get("id") instanceof JsonPrimitive id
                ? id.getAsString() : "";
    }

    private static int intOf(JsonObject item, String field) {
        JsonElement value = item.get(field);
        return value instanceof JsonPrimitive primitive && primitive.isNumber() ? primitive.getAsInt() : 0;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
