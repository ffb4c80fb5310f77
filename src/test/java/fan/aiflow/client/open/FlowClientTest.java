package fan.aiflow.client.open;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.HttpServer;

import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.CustomAuthentication;
import fan.aiflow.client.open.bean.FlowServerConfig;
import fan.aiflow.client.open.bean.auth.AUserBind;
import fan.aiflow.client.open.bean.dict.ADictData;
import fan.aiflow.client.open.bean.dict.ADictFieldValue;
import fan.aiflow.client.open.bean.enterprise.AEnterprise;
import fan.aiflow.client.open.bean.form.ATextValue;
import fan.aiflow.client.open.bean.order.AFlowOrder;
import fan.aiflow.client.open.bean.order.AFormData;
import fan.aiflow.client.open.bean.order.param.AHandleParam;
import fan.aiflow.client.open.bean.order.param.AStartParam;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Runs against the flow-server stand-in started by stubs/services.
 */
class FlowClientTest {

    static final String STUB = "http://127.0.0.1:18080";
    /**
     * Port 1 on the loopback address has no listener, so every request sent there fails to
     * connect.
     */
    static final String UNREACHABLE = "http://127.0.0.1:1";

    static FlowClient client(String secret, String env, FlowServerConfig server) {
        return new FlowClient(new Credential("E100", "demo-app", secret, env), server);
    }

    /**
     * The third address in FlowServerConfig is the one the beta environment uses; here it is the
     * only reachable one.
     */
    final FlowClient client = client("demo-secret", "beta", new FlowServerConfig(UNREACHABLE, "", STUB));

    @Test
    void startedFormComesBackWithItsTasks() {
        AFormData form = ClientModelTest.form();
        // start returns the order id the server assigned to the new order.
        Long orderId = client.start(AStartParam.builder().flowCode("leave").businessKey("b-1").customUserCode("u1").build(), form);

        // The cast picks the handle overload that takes AFormData rather than an object form. A
        // null form leaves the stored form as it was, which the equality check after the query
        // relies on.
        assertTrue(client.handle(AHandleParam.builder().orderId(orderId).taskOrderId("t-1").operateType("pass").build(), (AFormData) null));
        // Order id -1 was never issued, so the server finds no order and handle reports false.
        assertFalse(client.handle(AHandleParam.builder().orderId(-1L).operateType("pass").build(), (AFormData) null));

        AFlowOrder order = client.queryByOrderId(orderId);
        assertEquals(form, order.getFormData());
        assertEquals("b-1", order.getOrderMain().getBusinessKey());
        assertEquals("t-1", order.getTaskOrders().get(0).getTaskOrderId());
        // The first task row mirrors the handle parameters: the given task id and the operate type
        // stored as taskResult.
        assertEquals("pass", order.getTaskOrders().get(0).getTaskResult());
    }

    @Test
    void objectFormIsMappedByItsProperties() {
        ClientModelTest.Leave leave = new ClientModelTest.Leave();
        leave.setUser("alice");
        // The Leave object is sent with its property mapping. The name is changed to bob before
        // handle, and that later form replaces the one sent at start.
        Long orderId = client.start(AStartParam.builder().flowCode("leave").build(), leave);
        leave.setUser("bob");
        assertTrue(client.handle(AHandleParam.builder().orderId(orderId).operateType("pass").build(), leave));

        AFlowOrder order = client.queryByOrderId(orderId);
        // The field is named by the mapped name "form.applicant" and holds bob, the value from
        // handle. Only scalar properties become fields, and null ones are skipped, so applicant is
        // the first field.
        assertEquals("form.applicant", order.getFormData().getValues().get(0).getName());
        assertEquals(ATextValue.of("bob"), order.getFormData().getValues().get(0).getValue());
        // start adds no task, so the single task is the one handle added.
        assertEquals(1, order.getTaskOrders().size());
    }

    @Test
    void dictionaryEnterpriseTokenAndBinding() {
        ADictData dict = ADictData.builder().dictCode("city").fieldValues(Lists.newArrayList(ADictFieldValue.of("hz", "Hangzhou"))).build();
        Long first = client.saveDictData(dict);
        // Saving the same dictionary twice gives two consecutive ids, first and first + 1.
        assertEquals(first + 1, client.saveDictData(dict));

        AEnterprise enterprise = client.getEnterprise();
        assertEquals("E100", enterprise.getEnterpriseCode());
        // The code, the staff size of 42 and the MQ config come from the enterprise in the
        // server's settings.
        assertEquals(42, enterprise.getStaffSize());
        assertNotNull(enterprise.getMqConfig());

        CustomAuthentication auth = CustomAuthentication.builder().customUserCode("u1").phoneNumber("13800000000").build();
        String token = client.getAccessToken(auth);
        assertTrue(token.startsWith("u1:"));
        // A token is the user code, a colon and a random part, so two requests for the same user
        // give different tokens.
        assertNotEquals(token, client.getAccessToken(auth));
        // Binding answers "user->link", using the link code because one was given.
        assertEquals("u1->L1", client.bindUser(AUserBind.builder().customUserCode("u1").linkUserCode("L1").build()));
    }

    @Test
    void errorPaths() throws Exception {
        // All three addresses are unreachable, so each IllegalArgumentException below must come
        // from a client-side check made before any request. Refused: a blank user code, a user
        // with neither phone nor link code, and a dictionary with no field values.
        FlowClient offline = client("demo-secret", "beta", new FlowServerConfig(UNREACHABLE, "", UNREACHABLE));
        assertThrows(IllegalArgumentException.class,
                () -> offline.getAccessToken(CustomAuthentication.builder().customUserCode("").phoneNumber("1").build()));
        assertThrows(IllegalArgumentException.class,
                () -> offline.getAccessToken(CustomAuthentication.builder().customUserCode("u1").build()));
        assertThrows(IllegalArgumentException.class,
                () -> offline.saveDictData(ADictData.builder().dictCode("city").build()));

        // A link code without a phone number is accepted, unlike the phone-less and link-less case
        // above.
        CustomAuthentication auth = CustomAuthentication.builder().customUserCode("u1").linkUserCode("L1").build();
        // With a wrong secret the signature does not match, and the client yields null rather than
        // throwing.
        assertNull(client("wrong-secret", "beta", new FlowServerConfig(UNREACHABLE, "", STUB)).getAccessToken(auth));
        // prod: the primary domain fails, the back domain answers
        assertTrue(client("demo-secret", "prod", new FlowServerConfig(UNREACHABLE, STUB, UNREACHABLE))
                .getAccessToken(auth).startsWith("u1:"));

        // a POST that reached the server is not sent again, even when the answer is an error
        AtomicInteger posts = new AtomicInteger();
        // Binding to port 0 takes any free port, read back below to build the URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            posts.incrementAndGet();
            // Every request gets status 500 with no body (length -1) and is counted.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            String url = "http://127.0.0.1:" + failing.getAddress().getPort();
            ADictData dict = ADictData.builder().dictCode("city").fieldValues(Lists.newArrayList(ADictFieldValue.of("hz", "Hangzhou"))).build();
            assertNull(client("demo-secret", "beta", new FlowServerConfig(UNREACHABLE, "", url)).saveDictData(dict));
            // Exactly one POST arrived, so the 500 was not followed by a second attempt;
            // saveDictData returned null instead.
            assertEquals(1, posts.get());
        } finally {
            failing.stop(0);
        }
    }
}
