/*
 * Boots an HTTPS server on the loopback address whose one handler reads the resource kind and name
 * from the request path, creates the topic or group on the broker for a POST and otherwise looks
 * it up, answering JSON with a fresh requestId; an exception during that work becomes a 500
 * InternalError reply. A topic gets four read and four write queues, and a group sixteen retries
 * unless the body gives maxRetryTimes.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.remoting.protocol.subscription.SubscriptionGroupConfig;
import org.apache.rocketmq.tools.admin.DefaultMQAdminExt;

/**
 * Stand-in for the cloud RocketMQ management API (GetTopic, CreateTopic, GetConsumerGroup,
 * CreateConsumerGroup), which can't be had here. It serves HTTPS with the given keystore and does
 * the work on the local RocketMQ through the admin API: Create makes the topic (NORMAL or DELAY)
 * or the group on the broker; Get answers RUNNING for one that exists and the NotFound code for
 * one that doesn't.
 * Arguments: port keystore password nameServer brokerAddress.
 */
public class MqAdminServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final DefaultMQAdminExt admin;
    private final String broker;

    MqAdminServer(DefaultMQAdminExt admin, String broker) {
        this.admin = admin;
        this.broker = broker;
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        DefaultMQAdminExt admin = new DefaultMQAdminExt();
        admin.setNamesrvAddr(args[3]);
        admin.start();
        MqAdminServer server = new MqAdminServer(admin, args[4]);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/instances/", server::handle);
        https.start();
        System.out.println("mq admin stub listening on " + https.getAddress());
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // /instances/{instanceId}/{topics|consumerGroups}/{name}
        String[] parts = exchange.getRequestURI().getPath().split("/");
        boolean topic = "topics".equals(parts[3]);
        String name = parts[4];
        boolean create = "POST".equals(exchange.getRequestMethod());
        int status = 200;
        ObjectNode answer = JSON.createObjectNode().put("requestId", Long.toHexString(System.nanoTime()));
        try {
            if (create) {
                JsonNode body = JSON.readTree(exchange.getRequestBody());
                if (topic) {
                    TopicConfig config = new TopicConfig(name, 4, 4);
                    config.setAttributes(Map.of("+message.type", body.path("messageType").asText("NORMAL")));
                    admin.createAndUpdateTopicConfig(broker, config);
                } else {
                    SubscriptionGroupConfig config = new SubscriptionGroupConfig();
                    config.setGroupName(name);
                    config.setRetryMaxTimes(body.path("consumeRetryPolicy").path("maxRetryTimes").asInt(16));
                    admin.createAndUpdateSubscriptionGroupConfig(broker, config);
                }
                answer.put("success", true).put("data", true);
            } else if (exists(topic, name)) {
                answer.put("success", true).putObject("data").put(topic ? "topicName" : "consumerGroupId", name)
                        .put("status", "RUNNING");
            } else {
                status = 404;
                answer.put("code", topic ? "Topic.NotFound" : "ConsumerGroup.NotFound")
                        .put("message", "The specified resource " + name + " is not found.");
            }
        } catch (Exception e) {
            status = 500;
            answer.put("code", "InternalError").put("message", String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private boolean exists(boolean topic, String name) {
        try {
            return topic ? admin.examineTopicRouteInfo(name) != null
                    : admin.examineSubscriptionGroupConfig(broker, name) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
