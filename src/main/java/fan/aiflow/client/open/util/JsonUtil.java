/*
 * Serializes and parses JSON through one shared Jackson ObjectMapper that the static block
 * configures once. Parsing is lenient: comments, unquoted names and single quotes are accepted,
 * and unknown properties are ignored. On write, null properties are left out, and dates and
 * java.time values use fixed text formats. The helpers return null for null or empty input, and
 * when reading or writing fails they log the error and return null instead of throwing.
 * getJsonMapper hands out this same instance, so any setting changed on it affects every helper
 * here.
 */
package fan.aiflow.client.open.util;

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
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.deser.DurationDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.module.afterburner.AfterburnerModule;

import fan.aiflow.client.open.json.DateDeserializer;
import fan.aiflow.client.open.json.DateSerializer;
import fan.aiflow.mq.json.JacksonDateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON 序列化工具
 */
public class JsonUtil {

    private static final Logger logger = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * Timestamp pattern, used both for the mapper's default date format and for LocalDateTime in
     * both directions; DATE_PATTERN covers LocalDate.
     */
    private static final String STANDARD_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Every setting is applied in the static block before any helper can run, because the instance
     * is shared by all callers.
     */
    private static final ObjectMapper jsonMapper = new ObjectMapper();

    static {
        jsonMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        jsonMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        jsonMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // The JVM default zone is read once, when the class loads, so a later change to the
        // default does not reach this mapper.
        jsonMapper.setTimeZone(TimeZone.getDefault());

        jsonMapper.setDateFormat(new JacksonDateFormat(STANDARD_FORMAT));

        // With FAIL_ON_EMPTY_BEANS off, a bean with no properties is written as {} instead of
        // failing. ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone value fill a list, so "a" read as a
        // List of String gives ["a"]. NON_NULL drops null properties, so a bean with name null and
        // age 3 is written as {"age":3}.
        jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false).
                configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).
                configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true).
                configure(JsonParser.Feature.ALLOW_COMMENTS, true).
                configure(JsonParser.Feature.ALLOW_YAML_COMMENTS, true).
                configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true).
                configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true).
                configure(JsonParser.Feature.IGNORE_UNDEFINED, true).
                setSerializationInclusion(JsonInclude.Include.NON_NULL);

        JavaTimeModule module = new JavaTimeModule();

        // These serializers are added before registerModule below, because the mapper takes a
        // module's serializers when the module is registered. The Date pair replaces the built-in
        // handling for Date values.
        module.addDeserializer(java.time.Duration.class, new DurationDeserializer());
        module.addSerializer(Date.class, new DateSerializer());
        module.addDeserializer(Date.class, new DateDeserializer());

        // LocalDateTime 序列化  yyyy-MM-dd HH:mm:ss
        module.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ofPattern(STANDARD_FORMAT)));
        // LocalDateTime 反序列化  yyyy-MM-dd HH:mm:ss
        module.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(DateTimeFormatter.ofPattern(STANDARD_FORMAT)));
        // LocalDate序列化  yyyy-MM-dd
        module.addSerializer(LocalDate.class, new LocalDateSerializer(DateTimeFormatter.ofPattern(DATE_PATTERN)));
        // LocalDate反序列化  yyyy-MM-dd
        module.addDeserializer(LocalDate.class, new LocalDateDeserializer(DateTimeFormatter.ofPattern(DATE_PATTERN)));

        jsonMapper.registerModule(module);
        jsonMapper.registerModules(new AfterburnerModule());
    }

    public static String of(Object o) {
        try {
            return jsonMapper.writeValueAsString(o);
        }catch (JsonProcessingException e) {
            logger.error("json of fail ", e);
            return null;
        }
    }

    public static <T> T of(String json, Class<T> tClass) {
        if (isNullOrEmpty(json)) {
            return null;
        }

        try{
            return jsonMapper.readValue(json, tClass);
        }catch (JsonProcessingException e) {
            logger.error("json of fail ", e);
            return null;
        }
    }

    /**
     * The reference keeps the full generic type, so new TypeReference<Map<String, List<Long>>>(){}
     * yields Long elements instead of the Integer values that a raw Map would hold.
     */
    public static <T> T of(String json, TypeReference<T> reference) {
        if (isNullOrEmpty(json)) {
            return null;
        }

        try{
            return jsonMapper.readerFor(reference).readValue(json);
        }catch (JsonProcessingException e) {
            logger.error("json of fail ", e);
            return null;
        }
    }

    public static <T> T of(String json, Class<T> clazz, Module module) throws IOException {

        if (isNullOrEmpty(json)) {
            return null;
        }

        try {
            // The module goes on a copy, so the shared mapper and its cached deserializers stay as they are.
            return jsonMapper.copy().registerModule(module).readerFor(clazz).readValue(json);
        } catch (Exception e) {
            // Any exception, not only a parse error, is logged and turns into null.
            logger.error("json of fail ", e);
            return null;
        }
    }

    public static <T> List<T> ofList(String json, Class<T> tClass) {
        if (isNullOrEmpty(json)) {
            return null;
        }

        // A lone object such as {"id":1} gives a one-element ArrayList, because single values are
        // accepted as arrays.
        JavaType javaType = jsonMapper.getTypeFactory().constructParametricType(ArrayList.class, tClass);
        try {
            return jsonMapper.readValue(json, javaType);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ", e);
            return null;
        }
    }

    public static <T> List<T> ofList(InputStream inputStream, Class<T> tClass) {
        if (inputStream == null) {
            return null;
        }
        JavaType javaType = jsonMapper.getTypeFactory().constructParametricType(ArrayList.class, tClass);
        try {
            // Unlike the String overloads, an I/O failure of the stream itself, not only bad JSON,
            // is logged and gives null.
            return jsonMapper.readValue(inputStream, javaType);
        } catch (IOException e) {
            logger.error("json of fail ", e);
            return null;
        }
    }

    public static <K, V> Map<K, V> ofMap(String json, Class<K> keyClass, Class<V> valueClass) {

        if (isNullOrEmpty(json)) {
            return null;
        }

        // JSON field names go through the key type's key deserializer, so with Integer keys
        // {"1":"a"} becomes a map from 1 to "a".
        MapType mapType = jsonMapper.getTypeFactory().constructMapType(HashMap.class, keyClass, valueClass);
        try {
            return jsonMapper.readValue(json, mapType);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ", e);
            return null;
        }
    }

    public static <K, V, T> Map<K, V> ofMap(T t, Class<K> keyClass, Class<V> valueClass) {
        if (t == null) {
            return null;
        }
        try {
            MapType mapType = jsonMapper.getTypeFactory().constructMapType(HashMap.class, keyClass, valueClass);
            // convertValue first runs t through this mapper's serialization, so its settings
            // apply: null properties are dropped and dates take the configured formats. For
            // example, a bean with name "a" and age null gives {name=a}.
            return jsonMapper.convertValue(t, mapType);
        } catch (Exception e) {
            logger.error("json of fail ", e);
            return null;
        }
    }

    /**
     * Takes the same write path as of(Object), except that a null argument gives null; of(Object)
     * writes it as the text null.
     */
    public static String toJson(Object obj) {
        if (null == obj) {
            return null;
        }
        try {
            return jsonMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            logger.error("json of fail ", e);
            return null;
        }
    }


    public static String asText(JsonNode optionNode, String key) {
        // optionNode must not be null. A missing key gives an empty string, but a key holding JSON
        // null yields a NullNode, whose asText is the text "null". A number comes back as text, so
        // 3 gives "3".
        return Optional.ofNullable(optionNode.get(key)).map(JsonNode::asText).orElse("");
    }

    private static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static ObjectMapper getJsonMapper() {
        // Returns the shared instance itself, so configuring it changes the behaviour of every
        // helper above.
        return jsonMapper;
    }
}
