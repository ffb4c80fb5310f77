/*
 * Jackson deserializer that turns JSON text into a Date. Jackson first calls createContextual for
 * each property, which returns either a copy bound to that property's @JsonFormat pattern or this
 * default instance, and then calls deserialize on the result. Parse failures are logged and yield
 * null rather than an exception.
 */
package fan.aiflow.client.open.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import fan.aiflow.client.open.util.DateFormatUtil;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateDeserializer extends JsonDeserializer<Date> implements ContextualDeserializer {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private String pattern;

    public DateDeserializer() {
    }

    public DateDeserializer(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
        String dateStr = p.getText();
        if (StringUtils.isNotEmpty(dateStr)) {
            try {
                // An empty pattern means the default instance is in use, so parsing falls back to
                // DateFormatUtil.parse.
                return StringUtils.isEmpty(pattern) ? DateFormatUtil.parse(dateStr) : DateFormatUtil.getWrapDateFormat(pattern).parse(dateStr);
            } catch (Exception e) {
                logger.error("json deserialize date error: {}", e);
            }
        }
        // Empty text reaches this line directly, so both "" and a failed parse become a null Date.
        return null;
    }


    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctx, BeanProperty property) {
        if (property != null) {
            JsonFormat format = property.getAnnotation(JsonFormat.class);
            // Returning a new instance keeps each property's pattern separate, since this default
            // instance is shared by every other property.
            if (format != null && StringUtils.isNotEmpty(format.pattern())) {
                return new DateDeserializer(format.pattern());
            }
        }
        return this;
    }
}
