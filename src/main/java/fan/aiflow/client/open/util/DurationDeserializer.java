package fan.aiflow.client.open.util;

/**
 * Reads a Duration both as the decimal seconds JsonUtil writes (e.g. 30.000000000) and as
 * ISO-8601 text (e.g. PT30S).
 */
public class DurationDeserializer extends com.fasterxml.jackson.datatype.jsr310.deser.DurationDeserializer {
}
