/*
 * End-to-end checks of one AService. The first test reads from the local flow server what the app
 * registered at start. The others publish an invoke message on the app's invoke topic and wait for
 * the ack the starter returns on aflow_service_task_ack. invoke picks the ack by task id out of
 * the shared ack queue, so acks meant for other tests are skipped.
 */
package fan.aiflow.client.open;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import fan.aiflow.TestApp;
import fan.aiflow.TestAppContext;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.mq.message.Message;
import fan.aiflow.mq.producer.MessageProducer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The AService jobs end to end: registration with the flow stand-in at start, then invoke messages
 * sent as the engine would, and the acks they give.
 */
class AServiceTest extends TestAppContext {

    /**
     * Enterprise code and app name joined by dashes, then the class name and method, e.g.
     * E100-aflowtest-fan.aiflow.TestApp$LeaveService#approve.
     */
    static final String TAG = "E100-aflowtest-" + TestApp.LeaveService.class.getName() + "#approve";

    @Autowired
    MessageProducer producer;
    @Autowired
    TestApp.Consumers consumers;

    @Test
    void registrationReachedTheFlowServerWithSchemas() throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:18080/stub/services")).build(), HttpResponse.BodyHandlers.ofString());
        JsonNode service = null;
        // Keeps the last entry whose tag matches; if none matches, service stays null and the next
        // line fails.
        for (JsonNode registered : JsonUtil.getJsonMapper().readTree(response.body())) {
            service = TAG.equals(registered.path("tag").asText()) ? registered : service;
        }
        assertEquals("approve", service.get("name").asText());
        // The invoke topic joins enterprise code and app name with underscores, then adds a fixed
        // suffix.
        assertEquals("E100_aflowtest_aflow_service_task_invoke_topic", service.get("topic").asText());
        // Schemas arrive as JSON strings, so they are checked by substring: the Leave field days,
        // and the boxed int result under singleResult.
        assertTrue(service.get("reqParamSchema").asText().contains("\"fieldName\":\"days\""));
        assertTrue(service.get("respParamSchema").asText().contains("singleResult"));
    }

    Message invoke(String taskId, String entityJson) throws InterruptedException {
        // PARAMETER carries the entity JSON, and the flow-order variable gives flowOrderId 77 and
        // the business key. A_TASK_ORDER_ID is the random id used to find the matching ack.
        producer.send(Message.MessageBuilder.create().withTopic("E100_aflowtest_aflow_service_task_invoke_topic").addTag(TAG)
                .withAttr("PARAMETER", entityJson)
                .withAttr("__FLOW_ORDER_VARIABLE__", "{\"flowCode\":\"leave\",\"flowOrderId\":77,\"businessKey\":\"b-" + taskId + "\"}")
                .withAttr("A_TASK_ORDER_ID", taskId)
                .withAttr("BUSINESS_KEY", "b-" + taskId).build());
        // Waits up to 40 s in 1 s polls. Acks for other tasks are taken off the queue and dropped,
        // since each test looks only for its own random task id.
        long deadline = System.currentTimeMillis() + 40_000;
        while (System.currentTimeMillis() < deadline) {
            Message ack = consumers.acks.poll(1, TimeUnit.SECONDS);
            if (ack != null && taskId.equals(ack.getAttrs().get("A_TASK_ORDER_ID"))) {
                return ack;
            }
        }
        throw new AssertionError("no ack for task " + taskId);
    }

    @Test
    void successAckCarriesTheBoxedReturnValue() throws Exception {
        String taskId = UUID.randomUUID().toString();
        Message ack = invoke(taskId, "{\"user\":\"alice\",\"days\":3}");
        // approve returned 3*2=6 without throwing, so the ack has result true, echoes flow order
        // 77 and business key b-<taskId>, boxes 6 under singleResult, and carries no error code.
        assertEquals("true", ack.getAttrs().get("A_SERVICE_INVOKE_RESULT"));
        assertEquals("77", ack.getAttrs().get("A_FLOW_ORDER_ID"));
        assertEquals("b-" + taskId, ack.getAttrs().get("BUSINESS_KEY"));
        assertEquals(6, JsonUtil.getJsonMapper().readTree(ack.getAttrs().get("A_RETURN_VALUE")).get("singleResult").asInt());
        assertNull(ack.getAttrs().get("A_ERROR_BOUNDARY_CODE"));
    }

    @Test
    void failureAckCarriesCodeAndStack() throws Exception {
        String taskId = UUID.randomUUID().toString();
        Message ack = invoke(taskId, "{\"user\":\"boom\",\"days\":1}");
        assertEquals("false", ack.getAttrs().get("A_SERVICE_INVOKE_RESULT"));
        // The user boom makes approve throw, so the ack has result false and code -1, and its
        // stack text includes the exception message with business key b-<taskId>.
        assertEquals("-1", ack.getAttrs().get("A_ERROR_BOUNDARY_CODE"));
        assertTrue(ack.getAttrs().get("SERVICE_TASK_EXECUTE_ERROR_STACK").contains("boom for b-" + taskId));
    }
}
