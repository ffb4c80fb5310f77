/*
 * Serves JSON on the configured port from a single handler. Every path except /stub/services must
 * carry a matching signature. query_by_order_id returns the stored order bare, with 404 when it is
 * unknown, while the other APIs go through route and are wrapped as success/data. Orders,
 * dictionaries and registered services are kept in memory only, and orders and dictionaries share
 * one id counter.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the AFlow flow server, which can't be had here. It knows the one app secret and the
 * one enterprise of flow-server.json, checks every request's X-A-Signature (HMAC-SHA256 of the
 * request JSON keyed with the secret), and answers from what it was sent and has stored: orders,
 * tasks, dictionaries, and registered AServices. GET /stub/services lists the
 * registered AServices.
 */
public class FlowServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final JsonNode settings;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, ObjectNode> orders = new ConcurrentHashMap<>();
    private final Map<Long, JsonNode> dicts = new ConcurrentHashMap<>();
    private final ArrayNode services = JSON.createArrayNode();

    FlowServer(JsonNode settings) {
        this.settings = settings;
    }

    public static void main(String[] args) throws IOException {
        FlowServer server = new FlowServer(JSON.readTree(new File(args[0])));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", server.settings.get("port").asInt()), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("flow server stub listening on " + http.getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Object answer;
        int status = 200;
        try {
            if (path.equals("/stub/services")) {
                answer = services;
            } else if (!sign(body).equals(exchange.getRequestHeaders().getFirst("X-A-Signature"))) {
                status = path.endsWith("query_by_order_id") ? 401 : 200;
                answer = failure("bad signature");
            } else if (path.endsWith("query_by_order_id")) {
                ObjectNode order = orders.get(Long.valueOf(query(exchange).get("orderId")));
                status = order == null ? 404 : 200;
                answer = order;
            } else {
                answer = envelope(route(path, body.isEmpty() ? null : JSON.readTree(body), exchange));
            }
        } catch (Exception e) {
            status = 500;
            answer = failure(String.valueOf(e));
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object route(String path, JsonNode request, HttpExchange exchange) {
        switch (path) {
            case "/aflow/auth/getAccessToken":
                return request.get("customUserCode").asText() + ":" + UUID.randomUUID();
            case "/aflow/auth/bind":
                return request.get("customUserCode").asText() + "->"
                        + request.path("linkUserCode").asText(request.path("phoneNumber").asText());
            case "/aflow/order/open/start_flow":
                return start(request, request.get("formData"));
            case "/aflow/order/open/start_flow_by_object":
                return start(request, formOf(request));
            case "/aflow/order/open/handle_flow":
                return handle(request, request.get("formData"));
            case "/aflow/order/open/handle_flow_by_object":
                return handle(request, formOf(request));
            case "/aflow/api/dict/data/save": {
                long id = ids.incrementAndGet();
                dicts.put(id, request);
                return id;
            }
            case "/aflow/api/enterprise/get": {
                JsonNode enterprise = settings.get("enterprise");
                String code = query(exchange).get("enterpriseCode");
                if (!enterprise.get("enterpriseCode").asText().equals(code)) {
                    throw new IllegalArgumentException("unknown enterprise " + code);
                }
                return enterprise;
            }
            case "/aflow/api/center/register":
                synchronized (services) {
                    services.addAll((ArrayNode) request);
                }
                return true;
            default:
                throw new IllegalArgumentException("no such api " + path);
        }
    }

    private long start(JsonNode request, JsonNode formData) {
        JsonNode startParam = request.get("startParam");
        long orderId = ids.incrementAndGet();
        ObjectNode order = JSON.createObjectNode();
        order.put("orderId", orderId).put("version", 1);
        order.putObject("orderMain")
                .put("enterpriseCode", settings.get("enterprise").get("enterpriseCode").asText())
                .put("flowCode", startParam.path("flowCode").asText(null))
                .put("businessKey", startParam.path("businessKey").asText(null))
                .put("createBy", startParam.path("customUserCode").asText(null))
                .put("orderStatus", "RUNNING");
        order.set("formData", formData);
        order.putArray("taskOrders");
        orders.put(orderId, order);
        return orderId;
    }

    private boolean handle(JsonNode request, JsonNode formData) {
        JsonNode param = request.get("handleParam");
        ObjectNode order = orders.get(param.path("orderId").asLong());
        if (order == null) {
            return false;
        }
        ((ArrayNode) order.get("taskOrders")).addObject()
                .put("taskOrderId", param.path("taskOrderId").asText(String.valueOf(ids.incrementAndGet())))
                .put("taskResult", param.path("operateType").asText(null))
                .put("handler", param.path("customUserCode").asText(null))
                .put("remark", param.path("remark").asText(null));
        if (formData != null && !formData.isNull()) {
            order.set("formData", formData);
        }
        return true;
    }

    /**
     * An object form: each mapped scalar property becomes a text field under its form name.
     */
    private JsonNode formOf(JsonNode request) {
        try {
            JsonNode object = JSON.readTree(request.get("formData").asText());
            ObjectNode form = JSON.createObjectNode();
            ArrayNode values = form.putArray("values");
            for (JsonNode mapping : request.path("propertyMapping")) {
                JsonNode value = object.at("/" + mapping.get("propertyPath").asText().replace('.', '/'));
                if (value.isValueNode()) {
                    ObjectNode field = values.addObject().put("name", mapping.get("nameOrFullName").asText());
                    field.putObject("value").put("text", value.asText());
                }
            }
            return form;
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(settings.get("appSecret").asText().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectNode envelope(Object data) {
        ObjectNode result = JSON.createObjectNode().put("success", true);
        result.set("data", JSON.valueToTree(data));
        return result;
    }

    private static ObjectNode failure(String msg) {
        return JSON.createObjectNode().put("success", false).put("msg", msg);
    }
}
