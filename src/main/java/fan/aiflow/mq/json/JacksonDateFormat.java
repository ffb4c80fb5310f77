package fan.aiflow.mq.json;

import java.text.SimpleDateFormat;

/**
 * The date format handed to Jackson; Jackson clones it for each use.
 */
public class JacksonDateFormat extends SimpleDateFormat {

    public JacksonDateFormat(String pattern) {
        super(pattern);
    }
}
