/*
 * Assertions with slf4j-style placeholders. notBlank and notNull reduce to isTrue, which formats
 * the message only when the check fails.
 */
package fan.aiflow.mq.util;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.helpers.MessageFormatter;

/**
 * 断言, 失败时抛出 IllegalArgumentException; 信息中的 "{}" 依次由参数填充
 */
public class FAssert {

    public static void notBlank(String text, String message, Object... args) {
        isTrue(StringUtils.isNotBlank(text), message, args);
    }

    public static void notNull(Object object, String message, Object... args) {
        isTrue(object != null, message, args);
    }

    /**
     * Example: isTrue(false, "bad {} of {}", 3, "x") throws with the message "bad 3 of x".
     */
    public static void isTrue(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(MessageFormatter.arrayFormat(message, args).getMessage());
        }
    }
}
