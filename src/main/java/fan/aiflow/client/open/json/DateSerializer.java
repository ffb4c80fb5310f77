/*
 * Jackson serializer that writes a Date as a JSON string. Jackson calls createContextual for each
 * property, which returns a copy bound to that property's @JsonFormat pattern or this default
 * instance. Without a pattern, DateFormatUtil.format4y2M2d2h2m2s is used.
 */
package fan.aiflow.client.open.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;

import fan.aiflow.client.open.util.DateFormatUtil;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateSerializer extends JsonSerializer<Date> implements ContextualSerializer {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private String pattern;

    public DateSerializer() {
    }

    public DateSerializer(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        try {
            // A null Date is written as the quoted text "null", a string rather than a JSON null.
            gen.writeString(value != null ? StringUtils.isEmpty(pattern) ? DateFormatUtil.format4y2M2d2h2m2s(value) : DateFormatUtil.getWrapDateFormat(pattern).format(value) : "null");
        } catch (Exception e) {
            logger.error("json serialize date error : {}", e);
            // After logging, the same "null" string is written, so the field still gets a value
            // and the output stays well-formed.
            gen.writeString("null");
        }
    }


    @Override
    public JsonSerializer<?> createContextual(SerializerProvider prov, BeanProperty property) {
        if (property != null) {
            JsonFormat format = property.getAnnotation(JsonFormat.class);
            if (format != null && StringUtils.isNotEmpty(format.pattern())) {
                return new DateSerializer(format.pattern());
            }
        }
        return this;
    }
}
