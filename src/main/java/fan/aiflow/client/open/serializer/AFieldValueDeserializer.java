/*
 * Reads one JSON object into an AFieldValue, copying name and state as text, mapping value to an
 * AValue and children to a list of AComboxDataGroup. Each key that is absent leaves its field
 * unset.
 */
package fan.aiflow.client.open.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import fan.aiflow.client.open.bean.form.AComboxDataGroup;
import fan.aiflow.client.open.bean.form.AFieldValue;
import fan.aiflow.client.open.bean.form.AValue;
import fan.aiflow.client.open.util.JsonUtil;

import java.io.IOException;
import java.util.List;

public class AFieldValueDeserializer extends JsonDeserializer<AFieldValue<AValue>> {

    private static final String NAME = "name";
    private static final String STATE = "state";
    private static final String VALUE = "value";
    private static final String CHILDREN = "children";

    @Override
    public AFieldValue<AValue> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Reads the whole object as a tree first so each key can be checked and mapped separately.
        JsonNode node = JsonUtil.getJsonMapper().readTree(p);
        AFieldValue<AValue> newFieldValue = new AFieldValue<>();
        if (node.has(NAME)) {
            newFieldValue.setName(node.get(NAME).asText());
        }
        if (node.has(STATE)) {
            newFieldValue.setState(node.get(STATE).asText());
        }
        if (node.has(VALUE)) {
            // Mapping value goes through the shared mapper as AValue, so whatever deserializer
            // that mapper binds to AValue decides its concrete type.
            newFieldValue.setValue(JsonUtil.getJsonMapper().treeToValue(node.get(VALUE), AValue.class));
        }

        if (node.has(CHILDREN)) {
            JsonNode childrenNode = node.get(CHILDREN);
            // A children value that is not an array, such as an object or null, is ignored rather
            // than rejected.
            if (childrenNode.isArray()) {
                List<AComboxDataGroup> children = JsonUtil.getJsonMapper().readValue(childrenNode.traverse(), JsonUtil.getJsonMapper().getTypeFactory().constructCollectionType(List.class, AComboxDataGroup.class));

                newFieldValue.setChildren(children);
            }
        }

        return newFieldValue;
    }
}
