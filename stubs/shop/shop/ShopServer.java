package shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the shop's HTTP server behind ApiConfig.BASE_URL. It answers every call of
 * ApiService (base path + "/wx/tv/...") from shop.json, computing pages, filters, searches and
 * details, and serves the placeholder pictures under pics/. One server per JVM, on 127.0.0.1 at a
 * free port.
 */
public class ShopServer {

    private static final String PATH = "/shop";
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static String baseUrl;
    private static JsonObject data;
    private static final List<JsonObject> goods = new ArrayList<>();

    /**
     * Starts the server on the first call and returns its base URL, e.g. http://127.0.0.1:4711/shop.
     */
    public static synchronized String start() throws IOException {
        if (baseUrl != null) {
            return baseUrl;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        try (Reader in = new InputStreamReader(ShopServer.class.getResourceAsStream("shop.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, JsonObject.class);
        }
        JsonArray pics = data.getAsJsonArray("pics");
        for (JsonElement t : data.getAsJsonArray("goods")) {
            JsonObject template = t.getAsJsonObject();
            JsonArray names = template.getAsJsonArray("names");
            for (int n = 1; n <= template.get("count").getAsInt(); n++) {
                int id = template.get("firstId").getAsInt() + n - 1;
                JsonArray name = names.get((n - 1) % names.size()).getAsJsonArray();
                JsonObject g = new JsonObject();
                g.addProperty("id", id);
                g.addProperty("series", name.get(0).getAsString());
                g.addProperty("name", name.get(0).getAsString() + n + "号");
                g.addProperty("keywords", name.get(1).getAsString());
                g.addProperty("picUrl", "pics/" + pics.get((id + id / 1000) % pics.size()).getAsString() + ".png");
                g.addProperty("qrCodeUrl", "pics/white.png?goods=" + id);
                for (Map.Entry<String, JsonElement> e : template.entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonArray() && v.getAsJsonArray().get(0).isJsonPrimitive()) {
                        JsonArray f = v.getAsJsonArray();
                        g.add(e.getKey(), number(f.get(0).getAsDouble() + f.get(1).getAsDouble() * (n % 10)));
                    } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                        g.addProperty(e.getKey(), v.getAsString().replace("%d", String.valueOf(n)));
                    } else if (v.isJsonPrimitive() && !e.getKey().equals("count") && !e.getKey().equals("firstId")) {
                        g.add(e.getKey(), v);
                    }
                }
                if (template.get("kind").getAsString().equals("treasure")) {
                    g.addProperty("treasureId", id);
                }
                if (template.has("specs")) {
                    g.add("specs", template.get("specs"));
                }
                goods.add(g);
            }
        }
        resolve(data, url);
        for (JsonObject g : goods) {
            resolve(g, url);
        }
        server.createContext(PATH + "/", ShopServer::handle);
        server.start();
        baseUrl = url;
        return baseUrl;
    }

    // texts starting with pics/ or videos/ become absolute URLs of this server
    private static void resolve(JsonObject object, String url) {
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                resolve(v.getAsJsonObject(), url);
            } else if (v.isJsonArray()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        resolve(item.getAsJsonObject(), url);
                    }
                }
            } else if (v.isJsonPrimitive() && (v.getAsString().startsWith("pics/") || v.getAsString().startsWith("videos/"))) {
                e.setValue(new JsonPrimitive(url + "/" + v.getAsString()));
            }
        }
    }

    private static JsonPrimitive number(double value) {
        if (value == Math.rint(value)) {
            return new JsonPrimitive((long) value);
        }
        return new JsonPrimitive(Math.round(value * 100) / 100.0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length() + 1);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (path.startsWith("pics/")) {
            try (InputStream in = ShopServer.class.getResourceAsStream(path)) {
                if (in == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", in.readAllBytes());
                }
            }
            return;
        }
        JsonElement answer;
        try {
            answer = answer(path, query);
        } catch (IllegalArgumentException e) {
            send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject envelope = new JsonObject();
        if (answer == null) {
            envelope.addProperty("errno", 404);
            envelope.addProperty("errmsg", "商品不存在或已下架");
        } else {
            envelope.addProperty("errno", 0);
            envelope.addProperty("errmsg", "");
            envelope.add("data", answer);
        }
        send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The data of one call, or null for an unknown id.
     */
    private static JsonElement answer(String path, Map<String, String> query) {
        String keyword = query.getOrDefault("keyword", "").trim().toLowerCase();
        switch (path) {
            case "wx/tv/index":
                JsonObject home = new JsonObject();
                for (String key : new String[]{"backgroundPicList", "navigation", "fiveCardList"}) {
                    home.add(key, data.get(key));
                }
                home.add("newProductsBenefitList", first(goodsOf("benefit", null, null), 3));
                home.add("newGoodsList", first(goodsOf("free", null, null), 3));
                home.add("grouponGoodsList", first(goodsOf("groupon", null, null), 3));
                // the home tiles show three fortune goods: current ones, topped up with ended ones
                List<JsonObject> now = goodsOf("treasure", "old", "false");
                now.addAll(goodsOf("treasure", "old", "true"));
                home.add("nowTreasureGoodsList", first(now, 3));
                home.add("oldTreasureGoodsList", first(goodsOf("treasure", "old", "true"), 3));
                return home;
            case "wx/tv/newProductsBenefitList":
                return page(goodsOf("benefit", null, null), query);
            case "wx/tv/newGoodsList":
                return page(goodsOf("free", "categoryId", query.get("categoryId")), query);
            case "wx/tv/grouponGoodsList":
                return page(goodsOf("groupon", "topicType", query.get("topicType")), query);
            case "wx/tv/studioRoom":
                return page(goodsOf("video", null, null), query).get("list");
            case "wx/tv/treasureGoodsList":
                JsonObject treasure = new JsonObject();
                treasure.add("nowTreasureGoodsList", first(goodsOf("treasure", "old", "false"), 1000));
                treasure.add("oldTreasureGoodsList", first(goodsOf("treasure", "old", "true"), 1000));
                return treasure;
            case "wx/tv/queryCategoryIdAll":
                return data.get("categories");
            case "wx/tv/queryTopicTypeAll":
                return data.get("topics");
            case "wx/tv/goodsDetail":
                JsonObject benefit = detail(find(query.get("id"), "benefit"));
                return benefit != null ? benefit : detail(find(query.get("id"), "free"));
            case "wx/tv/grouponGoodsDetail":
                JsonObject groupon = detail(find(query.get("id"), "groupon"));
                if (groupon != null) {
                    JsonObject info = groupon.getAsJsonObject("info");
                    JsonObject rules = new JsonObject();
                    for (String key : new String[]{"id", "discountMember", "hitNumber", "picUrl", "topicId"}) {
                        rules.add(key, info.get(key));
                    }
                    groupon.add("grouponRules", rules);
                    for (JsonElement topic : data.getAsJsonArray("topics")) {
                        if (topic.getAsJsonObject().get("type").getAsInt() == info.get("topicType").getAsInt()) {
                            groupon.add("topic", topic);
                        }
                    }
                }
                return groupon;
            case "wx/tv/treasureGoodsDetail":
                JsonObject fortune = detail(find(query.get("id"), "treasure"));
                if (fortune != null) {
                    fortune.add("treasureName", fortune.getAsJsonObject("info").get("name"));
                    fortune.add("count", fortune.getAsJsonObject("info").get("number"));
                }
                return fortune;
            case "wx/tv/search":
                return data.get("search");
            case "wx/tv/helper":
                Set<String> suggestions = new LinkedHashSet<>();
                for (JsonObject g : search(keyword)) {
                    if (suggestions.size() < 10) {
                        suggestions.add(g.get("series").getAsString());
                    }
                }
                return gson.toJsonTree(suggestions);
            case "wx/tv/list":
                List<JsonObject> found = search(keyword);
                Set<String> kinds = new LinkedHashSet<>();
                for (JsonObject g : found) {
                    kinds.add(g.get("kind").getAsString());
                }
                JsonObject result = new JsonObject();
                result.add("list", first(found, 1000));
                List<String> displayTypes = List.of("", "free", "benefit", "groupon", "treasure");
                result.addProperty("displayType", kinds.size() == 1 ? displayTypes.indexOf(kinds.iterator().next()) : 0);
                // the default card (displayType 0) reads rewardPrice in 万, ten thousand coins
                for (JsonElement item : result.get("displayType").getAsInt() == 0 ? result.getAsJsonArray("list") : new JsonArray()) {
                    if (item.getAsJsonObject().has("rewardPrice")) {
                        item.getAsJsonObject().addProperty("rewardPrice", item.getAsJsonObject().get("rewardPrice").getAsDouble() / 10000);
                    }
                }
                return result;
            case "wx/tv/agreement":
                JsonObject agreement = new JsonObject();
                agreement.add("agreement", data.get("agreement"));
                return agreement;
            default:
                throw new IllegalArgumentException(path);
        }
    }

    // the goods of one kind, all of them or those whose field has the given value
    private static List<JsonObject> goodsOf(String kind, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods) {
            if (g.get("kind").getAsString().equals(kind)
                    && (value == null || value.isEmpty() || g.has(field) && g.get(field).getAsString().equals(value))) {
                list.add(g);
            }
        }
        return list;
    }

    // goods (not videos) whose name or pinyin keywords contain the keyword, ignoring case
    private static List<JsonObject> search(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods) {
            if (!keyword.isEmpty() && !g.get("kind").getAsString().equals("video")
                    && (g.get("name").getAsString().toLowerCase().contains(keyword)
                    || g.get("keywords").getAsString().toLowerCase().contains(keyword))) {
                list.add(g);
            }
        }
        return list;
    }

    private static JsonObject find(String id, String kind) {
        for (JsonObject g : goodsOf(kind, null, null)) {
            if (g.get("id").getAsString().equals(id)) {
                return g;
            }
        }
        return null;
    }

    // copies of the first goods, without the fields that only this server uses
    private static JsonArray first(List<JsonObject> list, int count) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < count && i < list.size(); i++) {
            JsonObject item = list.get(i).deepCopy();
            item.remove("specs");
            item.remove("kind");
            item.remove("series");
            array.add(item);
        }
        return array;
    }

    private static JsonObject page(List<JsonObject> list, Map<String, String> query) {
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int limit = Math.max(1, Integer.parseInt(query.getOrDefault("limit", "10")));
        JsonObject result = new JsonObject();
        result.addProperty("page", page);
        result.addProperty("limit", limit);
        result.addProperty("total", list.size());
        result.addProperty("pages", Math.max(1, (list.size() + limit - 1) / limit));
        int from = Math.min(list.size(), (page - 1) * limit);
        result.add("list", first(list.subList(from, list.size()), limit));
        return result;
    }

    /**
     * info with the HTML detail, and the spec groups with one product per combination of their
     * values, each 10 dearer than the one before.
     */
    private static JsonObject detail(JsonObject g) {
        if (g == null) {
            return null;
        }
        JsonObject info = first(List.of(g), 1).get(0).getAsJsonObject();
        String html = data.get("detailHtml").getAsString();
        for (String key : new String[]{"name", "brief", "picUrl"}) {
            html = html.replace("{" + key + "}", info.get(key).getAsString());
        }
        info.addProperty("detail", html);
        JsonArray groups = new JsonArray();
        List<List<String>> combinations = new ArrayList<>();
        combinations.add(new ArrayList<>());
        for (JsonElement spec : g.has("specs") ? g.getAsJsonArray("specs") : new JsonArray()) {
            JsonObject group = new JsonObject();
            group.add("name", spec.getAsJsonArray().get(0));
            JsonArray values = new JsonArray();
            List<List<String>> longer = new ArrayList<>();
            for (JsonElement value : spec.getAsJsonArray().get(1).getAsJsonArray()) {
                JsonObject item = new JsonObject();
                item.add("goodsId", g.get("id"));
                item.add("specification", spec.getAsJsonArray().get(0));
                item.add("value", value);
                values.add(item);
                for (List<String> combination : combinations) {
                    List<String> next = new ArrayList<>(combination);
                    next.add(value.getAsString());
                    longer.add(next);
                }
            }
            combinations = longer;
            group.add("valueList", values);
            groups.add(group);
        }
        JsonArray products = new JsonArray();
        for (int k = 0; groups.size() > 0 && k < combinations.size(); k++) {
            JsonObject product = new JsonObject();
            product.addProperty("id", g.get("id").getAsInt() * 100 + k);
            product.add("goodsId", g.get("id"));
            product.add("specifications", gson.toJsonTree(combinations.get(k)));
            product.add("price", number(g.get("retailPrice").getAsDouble() + 10 * k));
            product.add("cashPrice", number(g.get("cashPrice").getAsDouble() + 10 * k));
            product.add("counterPrice", number(g.get("counterPrice").getAsDouble() + 10 * k));
            product.add("rewardPrice", g.get("rewardPrice"));
            products.add(product);
        }
        JsonObject detail = new JsonObject();
        detail.add("info", info);
        detail.add("specificationList", groups);
        detail.add("productList", products);
        return detail;
    }
}
