/*
 * Wraps one shared, statically configured Jackson ObjectMapper in static helpers that write
 * objects as JSON strings and read JSON strings, streams or objects into beans, lists and maps.
 * The static block sets lenient parsing: comments, unquoted names and single quotes are allowed,
 * unknown properties are ignored and single values are accepted as arrays. It also leaves null
 * fields out of output and adds the Afterburner module. Each helper catches Jackson failures, logs
 * them and returns null instead of throwing, so null can mean absent input, empty input or a parse
 * error.
 */
package fan.aiflow.mq.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.module.afterburner.AfterburnerModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json 序列化和反序列化工具
 * 该工具类封装了json序列化和反序列化常用的方法
 */
@SuppressWarnings({"unused", "WeakerAccess", "UnusedDeclaration"})
public class JsonUtil {
    private static final Logger logger = LoggerFactory.getLogger(JsonUtil.class);

	// Every helper uses this one instance, and Jackson allows it to be shared across threads once
	// it is configured.
	private static final ObjectMapper jsonMapper = new ObjectMapper();

	static {

		jsonMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		jsonMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		jsonMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		jsonMapper.setTimeZone(TimeZone.getDefault());
		// Dates are written and parsed through JacksonDateFormat with the pattern yyyy-MM-dd
		// HH:mm:ss, in the JVM default time zone set on the line above.
		jsonMapper.setDateFormat(new JacksonDateFormat("yyyy-MM-dd HH:mm:ss"));

		// NON_NULL leaves null fields out, so a bean whose only field is null is written as {}
		// rather than {"name":null}. FAIL_ON_EMPTY_BEANS off lets beans with no properties
		// serialize instead of failing.
		jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true).configure(JsonParser.Feature.ALLOW_COMMENTS, true)
				.configure(JsonParser.Feature.ALLOW_YAML_COMMENTS, true).configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
				.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true).configure(JsonParser.Feature.IGNORE_UNDEFINED, true).setSerializationInclusion(JsonInclude.Include.NON_NULL);

		SimpleModule module = new SimpleModule();

		jsonMapper.registerModule(module);
		jsonMapper.registerModules(new AfterburnerModule());
	}

	// Unlike toJson, a null argument reaches Jackson and yields the text "null", while a
	// serialization failure yields Java null.
	public static String of(Object o){
        try {
            return jsonMapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ",e);
            return null;
        }
    }

    /**
     * 将字符串 解析为java -bean
     */
    public static <T> T of(String json, Class<T> tClass) {
        // Null or empty input returns null before parsing, and so does malformed JSON, after it is
        // logged.
        if (isNullOrEmpty(json)) {
            return null;
        }
        try {
            return jsonMapper.readValue(json, tClass);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ",e);
        }
        return null;
    }

    /**
     * 将字符串 解析为java -bean
     */
    public static <T> T of(String json, TypeReference<T> reference) {
        if (isNullOrEmpty(json)) {
            return null;
        }
        try {
            // A TypeReference keeps generic arguments such as Map<String, String> or Set<String>,
            // which a plain Class cannot carry.
            return jsonMapper.readerFor(reference).readValue(json);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ",e);
        }
        return null;
    }

    /**
     * 将字符串 解析为java -bean
     */
    public static <T> T of(String json, Class<T> clazz,Module module) throws IOException {
        if (isNullOrEmpty(json)) {
            return null;
        }
        try {
            // The module goes on a copy, so the shared mapper and its cached deserializers stay as they are.
            return jsonMapper.copy().registerModule(module).readerFor(clazz).readValue(json);
        } catch (Exception e) {
            logger.error("json of fail ",e);
        }
        return null;
    }

    public static <T> List<T> ofList(String json, Class<T> tClass) {
        if (isNullOrEmpty(json)) {
            return null;
        }
        // Building ArrayList<T> makes elements become T instead of generic maps. With
        // ACCEPT_SINGLE_VALUE_AS_ARRAY, parsing "5" with Integer.class gives a one-element list
        // [5].
        JavaType javaType = jsonMapper.getTypeFactory().constructParametricType(ArrayList.class, tClass);
        try {
            return jsonMapper.readValue(json, javaType);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ",e);
        }
        return null;
    }

    // Reads a JSON array from a stream. A null stream or any IOException during reading returns
    // null.
    public static <T> List<T> ofList(InputStream inputStream, Class<T> tClass) {
        if (inputStream == null) {
            return null;
        }
        JavaType javaType = jsonMapper.getTypeFactory().constructParametricType(ArrayList.class, tClass);
        try {
            return jsonMapper.readValue(inputStream, javaType);
        } catch (IOException e) {
            logger.error("json of fail ",e);
        }
        return null;
    }


    public static <K, V> Map<K, V> ofMap(String json, Class<K> keyClass, Class<V> valueClass) {
        if (isNullOrEmpty(json)) {
            return null;
        }
        // Keys and values are converted to the given classes, so {"1":"a"} with Integer.class and
        // String.class gives a HashMap whose key is the number 1.
        MapType mapType = jsonMapper.getTypeFactory().constructMapType(HashMap.class, keyClass, valueClass);
        try {
            return jsonMapper.readValue(json, mapType);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ",e);
        }
        return null;
    }

    // Converts an object already in memory, such as a bean or another map, into a HashMap with the
    // given key and value types. Any conversion error is logged and gives null.
    public static <K, V,T> Map<K, V> ofMap(T t, Class<K> keyClass, Class<V> valueClass) {
        if (t == null) {
            return null;
        }
        try {
            MapType mapType = jsonMapper.getTypeFactory().constructMapType(HashMap.class, keyClass, valueClass);
            return jsonMapper.convertValue(t,mapType);
        } catch (Exception e) {
            logger.error("json of fail ",e);
        }
        return null;
    }

    public static String toJson(Object obj) {
        if (null == obj) {
            return null;
        }
        try {
            return jsonMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ",e);
            return null;
        }
    }

    public static String asText(JsonNode optionNode, String key) {
        // A missing key yields an empty string, not null. A present non-text node is rendered by
        // asText, so the number 12 becomes "12".
        return Optional.ofNullable(optionNode.get(key)).map(JsonNode::asText).orElse("");
    }

    private static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    // Returns the shared instance itself, so any setting changed on it applies to every helper in
    // this class.
    public static ObjectMapper getJsonMapper(){
		return jsonMapper;
	}
}
