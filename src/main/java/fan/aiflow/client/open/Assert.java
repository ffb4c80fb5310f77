/*
 * Argument checks that throw IllegalArgumentException with the given message. notNull and notEmpty
 * reduce to isTrue; notEmpty rejects null and "" but accepts whitespace.
 */
package fan.aiflow.client.open;

import org.apache.commons.lang3.StringUtils;

/**
 * 参数校验, 条件不满足时以给定信息抛出 IllegalArgumentException
 */
public class Assert {

    public static void notNull(Object object, String message) {
        isTrue(object != null, message);
    }

    public static void notEmpty(String text, String message) {
        isTrue(StringUtils.isNotEmpty(text), message);
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
