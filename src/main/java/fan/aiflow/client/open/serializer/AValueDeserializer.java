/*
 * Chooses the concrete AValue subtype from which key a JSON object carries. It checks text,
 * number, options, urls, option and range in that order and uses the first one present. For
 * example, {"text":"a","number":"1"} becomes an ATextValue. An object with none of these keys
 * yields null. Each helper reads the fields of its key as text and passes them to the subtype's of
 * factory.
 */
package fan.aiflow.client.open.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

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
import fan.aiflow.client.open.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AValueDeserializer extends StdDeserializer<AValue> {

    private static final String TEXT = "text";
    private static final String NUMBER = "number";
    private static final String OPTIONS = "options";
    private static final String URLS = "urls";
    private static final String OPTION = "option";
    private static final String RANGE = "range";

    private static final String VALUE = "value";
    private static final String LABEL = "label";

    private static final String NAME = "name";
    private static final String PATH = "path";

    private static final String FROM = "from";
    private static final String TO = "to";

    /**
     * The no-argument constructor passes a null value class to StdDeserializer; the deserialize
     * method never reads the handled type.
     */
    public AValueDeserializer() {
        this(null);
    }

    protected AValueDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public AValue deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // Goes through the parser's codec, unlike AFieldValueDeserializer, which uses JsonUtil's
        // mapper.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        // Order matters when several keys are present: only the first match in this chain is used,
        // and the rest of the object is ignored.
        if (node.has(TEXT)) {
            return deserializeCommonValue(node);
        } else if (node.has(NUMBER)) {
            return deserializeNumericValue(node);
        } else if (node.has(OPTIONS)) {
            return deserializeMultOptionValue(node);
        } else if (node.has(URLS)) {
            return deserializeMultUrlValue(node);
        } else if (node.has(OPTION)) {
            return deserializeOptionValue(node);
        } else if (node.has(RANGE)) {
            return deserializeRangeValue(node);
        }
        // Any object without a recognised key, such as {} or one with only "label", yields null
        // and raises no error.
        return null;
    }

    private AValue deserializeCommonValue(JsonNode node) {
        return ATextValue.of(JsonUtil.asText(node, TEXT));
    }

    /**
     * The number is kept as text, for example {"number":3.5} gives the string "3.5", so
     * ANumericValue.of receives a string.
     */
    private AValue deserializeNumericValue(JsonNode node) {
        return ANumericValue.of(JsonUtil.asText(node, NUMBER));
    }

    private AValue deserializeMultOptionValue(JsonNode node) {
        JsonNode optionsNode = node.get(OPTIONS);
        List<AOption> options = new ArrayList<>();
        // Each element's value and label become one AOption, kept in the input order; an empty
        // array gives an empty list.
        for (JsonNode optionNode : optionsNode) {
            String value = JsonUtil.asText(optionNode, VALUE);
            String label = JsonUtil.asText(optionNode, LABEL);
            options.add(AOption.of(value, label));
        }
        return AMultOptionValue.of(options);
    }

    private AValue deserializeMultUrlValue(JsonNode node) {
        JsonNode urlsNode = node.get(URLS);
        List<AFormUrl> urls = new ArrayList<>();
        for (JsonNode urlNode : urlsNode) {
            String name = JsonUtil.asText(urlNode, NAME);
            String path = JsonUtil.asText(urlNode, PATH);
            urls.add(AFormUrl.of(name, path));
        }
        return AMultUrlValue.of(urls);
    }

    /**
     * Unlike options, option holds one object and produces a single AOption wrapped in an
     * AOptionValue.
     */
    private AValue deserializeOptionValue(JsonNode node) {
        JsonNode optionNode = node.get(OPTION);
        String value = JsonUtil.asText(optionNode, VALUE);
        String label = JsonUtil.asText(optionNode, LABEL);
        AOption option = AOption.of(value, label);
        return AOptionValue.of(option);
    }

    /**
     * The range bounds from and to are read as text and passed to ARange unchanged.
     */
    private AValue deserializeRangeValue(JsonNode node) {
        JsonNode rangeNode = node.get(RANGE);
        String from = JsonUtil.asText(rangeNode, FROM);
        String to = JsonUtil.asText(rangeNode, TO);
        ARange range = ARange.of(from, to);
        return ARangeValue.of(range);
    }
}
