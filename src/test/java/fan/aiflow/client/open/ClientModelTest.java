/*
 * Unit tests of the client's model and helpers that run without any server. They cover a JSON
 * round trip of a form that mixes text, numeric, single and multiple option, URL list, range and
 * combo-group values. They also cover schema and property-mapping generation from annotated
 * entities, component lookup by label, per-call Jackson modules, the credential checks FlowClient
 * makes when it is built, deep cloning and the sample RedisConfig prints. The form built by form()
 * is reused by FlowClientTest, which compares it with what the flow server stores and returns.
 */
package fan.aiflow.client.open;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.collect.Lists;

import fan.aiflow.boot.spring.boot.starter.redis.RedisConfig;
import fan.aiflow.client.open.anotation.AField;
import fan.aiflow.client.open.anotation.AFieldIgnore;
import fan.aiflow.client.open.bean.Credential;
import fan.aiflow.client.open.bean.FlowServerConfig;
import fan.aiflow.client.open.bean.entity.AEntity;
import fan.aiflow.client.open.bean.form.AComboxDataGroup;
import fan.aiflow.client.open.bean.form.AComponentType;
import fan.aiflow.client.open.bean.form.AFieldValue;
import fan.aiflow.client.open.bean.form.AFormUrl;
import fan.aiflow.client.open.bean.form.AMultOptionValue;
import fan.aiflow.client.open.bean.form.AMultUrlValue;
import fan.aiflow.client.open.bean.form.ANumericValue;
import fan.aiflow.client.open.bean.form.AOption;
import fan.aiflow.client.open.bean.form.AOptionValue;
import fan.aiflow.client.open.bean.form.ARange;
import fan.aiflow.client.open.bean.form.ARangeValue;
import fan.aiflow.client.open.bean.form.ATextValue;
import fan.aiflow.client.open.bean.form.AValue;
import fan.aiflow.client.open.bean.order.AFormData;
import fan.aiflow.client.open.bean.stain.PropertyMappingConfig;
import fan.aiflow.client.open.util.AvroUtil;
import fan.aiflow.client.open.util.CloneUtils;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.client.open.util.ObjectAccessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.junit.jupiter.api.Test;

class ClientModelTest {

    /**
     * Every field gets the state "edit", so fields built here differ only by name, value and
     * children; the value may be null, as for the combo parent below.
     */
    static AFieldValue<AValue> field(String name, AValue value) {
        AFieldValue<AValue> field = new AFieldValue<>();
        field.setName(name);
        field.setState("edit");
        field.setValue(value);
        return field;
    }

    /**
     * The combo field has no value of its own; its one group holds a nested "item" field, so the
     * round trip also exercises children. The numeric value is passed as the string "2.5".
     */
    static AFormData form() {
        AComboxDataGroup group = new AComboxDataGroup();
        group.setValues(Lists.newArrayList(field("item", ATextValue.of("pen"))));
        AFieldValue<AValue> combo = field("combo", null);
        combo.setChildren(Lists.newArrayList(group));
        return AFormData.builder().values(Lists.newArrayList(
                field("title", ATextValue.of("leave")),
                field("days", ANumericValue.of("2.5")),
                field("type", AOptionValue.of(AOption.of("sick", "Sick leave"))),
                field("tags", AMultOptionValue.of(Lists.newArrayList(AOption.of("a", "A"), AOption.of("b", "B")))),
                field("files", AMultUrlValue.of(Lists.newArrayList(AFormUrl.of("note", "/f/note.pdf")))),
                field("period", ARangeValue.of(ARange.of("2026-01-01", "2026-01-03"))),
                combo)).build();
    }

    @Test
    void formWithEveryValueKindSurvivesJsonRoundTrip() {
        AFormData form = form();
        // Any value kind that toJson or of loses, renames or retypes makes the rebuilt form
        // unequal to the original and fails this assertion.
        assertEquals(form, JsonUtil.of(JsonUtil.toJson(form), AFormData.class));
    }

    /**
     * Two properties that show up as [city, zip] wherever an Address is nested, in the schema and
     * in the mapping.
     */
    @Data
    public static class Address {
        private String city;
        private Integer zip;
    }

    @Data
    @AField(doc = "leave request")
    public static class Leave implements AEntity {
        /**
         * required = true surfaces as "required": true on the first schema child.
         */
        @AField(doc = "who", required = true, name = "applicant", fieldPath = "form")
        private String user;
        private Address address;
        private List<Address> history;
        @AFieldIgnore
        private Map<String, Object> secret;
    }

    @Test
    void schemaAndPropertyMappingFollowTheEntity() throws Exception {
        JsonNode schema = JsonUtil.getJsonMapper().readTree(AvroUtil.getCustomSchema(Leave.class));
        assertEquals("record", schema.get("type").asText());
        assertEquals("leave request", schema.get("doc").asText());
        JsonNode children = schema.get("childrenFields");
        // Three children, not four: user, address and history, with the ignored secret left out.
        assertEquals(3, children.size());
        assertEquals("user", children.get(0).get("fieldName").asText());
        assertEquals("string", children.get(0).get("type").asText());
        assertTrue(children.get(0).get("required").asBoolean());
        assertEquals("record", children.get(1).get("type").asText());
        assertEquals("[city, zip]", names(children.get(1).get("childrenFields")));
        // A List<Address> becomes an array whose itemType is record, and the element's fields are
        // listed on the array node itself.
        assertEquals("array", children.get(2).get("type").asText());
        assertEquals("record", children.get(2).get("itemType").asText());
        assertEquals("[city, zip]", names(children.get(2).get("childrenFields")));

        List<PropertyMappingConfig> mapping = ObjectAccessor.collectPropertyMappingConfig(Leave.class);
        // Nested and list-element properties are flattened to dotted paths, each parent right
        // before its children. List elements use no index (history.city), and secret still appears
        // last.
        assertEquals("[user, address, address.city, address.zip, history, history.city, history.zip, secret]",
                mapping.stream().map(PropertyMappingConfig::getPropertyPath).collect(Collectors.toList()).toString());
        assertEquals("form.applicant", mapping.get(0).getNameOrFullName());
        // mapping.get(2) is address.city. With no @AField its mapped name is the bare "city", not
        // the dotted path.
        assertEquals("city", mapping.get(2).getNameOrFullName());
    }

    /**
     * Covers a String array, a self-reference (parent) and the same Address type reached through
     * both an array and a list.
     */
    @Data
    public static class Node {
        private String[] labels;
        private Node parent;
        private Address[] addresses;
        private List<Address> moreAddresses;
    }

    @Test
    void schemaAndMappingOfArraysRepeatedElementsAndSelfReference() throws Exception {
        JsonNode children = JsonUtil.getJsonMapper().readTree(AvroUtil.getCustomSchema(Node.class)).get("childrenFields");
        // A String[] gives an array with itemType "string" and no children.
        assertEquals("string", children.get(0).get("itemType").asText());
        assertEquals("record", children.get(1).get("type").asText());
        // The self-referencing parent is typed record but gets no childrenFields, so the schema
        // does not descend into Node again.
        assertNull(children.get(1).get("childrenFields"));
        // Address appears twice, and each time it is expanded in full; only the self-reference is
        // cut short.
        assertEquals("[city, zip]", names(children.get(2).get("childrenFields")));
        assertEquals("[city, zip]", names(children.get(3).get("childrenFields")));

        // In the mapping too, parent has no child paths, while both Address collections get their
        // .city and .zip entries.
        assertEquals("[labels, parent, addresses, addresses.city, addresses.zip, moreAddresses, moreAddresses.city, moreAddresses.zip]",
                ObjectAccessor.collectPropertyMappingConfig(Node.class).stream()
                        .map(PropertyMappingConfig::getPropertyPath).collect(Collectors.toList()).toString());
    }

    /**
     * fromName resolves the display label, not the enum constant's name.
     */
    @Test
    void radioComponentResolvesByItsLabel() {
        assertEquals(AComponentType.RADIO, AComponentType.fromName("单选"));
    }

    /**
     * A module passed to one call must affect only that call. The following call without it, on
     * the same utility, must still use the plain mapper. This is checked for both the client's
     * JsonUtil and the mq JsonUtil.
     */
    @Test
    void moduleOverloadLeavesTheSharedMapperAlone() throws Exception {
        // Replaces String deserialization so that each string read is upper-cased, which makes
        // "hz" come back as "HZ" whenever the module is in effect.
        SimpleModule upper = new SimpleModule().addDeserializer(String.class, new StringDeserializer() {
            @Override
            public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                return super.deserialize(parser, context).toUpperCase();
            }
        });
        String json = "{\"city\":\"hz\"}";
        assertEquals("HZ", JsonUtil.of(json, Address.class, upper).getCity());
        assertEquals("hz", JsonUtil.of(json, Address.class).getCity());
        assertEquals("HZ", fan.aiflow.mq.json.JsonUtil.of(json, Address.class, upper).getCity());
        assertEquals("hz", fan.aiflow.mq.json.JsonUtil.of(json, Address.class).getCity());
    }

    /**
     * Joins each entry's fieldName in order into List.toString form, such as "[city, zip]", so
     * whole child lists can be compared as one string.
     */
    static String names(JsonNode fields) {
        List<String> names = Lists.newArrayList();
        fields.forEach(f -> names.add(f.get("fieldName").asText()));
        return names.toString();
    }

    /**
     * Both servers in the config point at port 1, where nothing listens, so the exceptions must
     * come from FlowClient's own checks on the credential and not from a network call. A null
     * secret is refused, and so is the environment "dev"; that error's message has to mention
     * "prod".
     */
    @Test
    void flowClientRefusesAnIncompleteCredential() {
        FlowServerConfig server = new FlowServerConfig("http://127.0.0.1:1", "", "http://127.0.0.1:1");
        assertThrows(IllegalArgumentException.class,
                () -> new FlowClient(new Credential("e1", "app", null, "beta"), server));
        IllegalArgumentException unknownEnv = assertThrows(IllegalArgumentException.class,
                () -> new FlowClient(new Credential("e1", "app", "secret", "dev"), server));
        assertTrue(unknownEnv.getMessage().contains("prod"));
    }

    /**
     * Has only the all-args constructor Lombok generates, so deepClone cannot rely on a no-arg
     * constructor to build the copy.
     */
    @Data
    @AllArgsConstructor
    public static class Holder {
        private String name;
        private Address address;
    }

    @Test
    void deepCloneCopiesANestedBeanWithoutNoArgConstructor() {
        Address address = new Address();
        address.setCity("Hangzhou");
        Holder source = new Holder("h", address);
        // The copy must be equal but distinct at both levels: the Holder and its nested Address
        // are new instances.
        Holder copy = CloneUtils.deepClone(source);
        assertEquals(source, copy);
        assertNotSame(source, copy);
        assertNotSame(source.getAddress(), copy.getAddress());
    }

    /**
     * main prints a sample config to standard output. The test captures it by swapping System.out
     * and restores the stream in finally even if main throws. The text is then trimmed of its
     * trailing line break and parsed back into RedisConfig.
     */
    @Test
    void redisConfigSamplePrintedByMainParsesBack() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            RedisConfig.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        RedisConfig parsed = JsonUtil.of(buffer.toString(StandardCharsets.UTF_8).trim(), RedisConfig.class);
        // The sample must round-trip to a 30-second timeout, three cluster nodes and the CLUSTER
        // model type.
        assertEquals(Duration.ofSeconds(30), parsed.getTimeout());
        assertEquals(3, parsed.getClusterConfig().getNodes().size());
        assertEquals("CLUSTER", parsed.getModelType());
    }
}
