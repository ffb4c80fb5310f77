/*
 * Wraps commons-lang3 ClassUtils; the two array checks unwrap nested arrays down to the innermost
 * component type before testing it.
 */
package fan.aiflow.client.open.util;

import org.apache.commons.lang3.ClassUtils;

public class CustomClassUtil {

    public static boolean isPrimitiveOrWrapper(final Class<?> type) {
        return ClassUtils.isPrimitiveOrWrapper(type);
    }

    public static boolean isPrimitiveWrapperArray(Class<?> clazz) {
        if (clazz == null || !clazz.isArray()) {
            return false;
        }
        Class<?> componentType = clazz.getComponentType();
        while (componentType.isArray()) {
            componentType = componentType.getComponentType();
        }

        return ClassUtils.isPrimitiveWrapper(componentType);
    }

    /**
     * Accepts wrapper components as well, so Integer[][] is true for both array checks, while
     * int[][] is true only here.
     */
    public static boolean isPrimitiveArray(Class<?> clazz) {
        if (clazz == null || !clazz.isArray()) {
            return false;
        }

        Class<?> componentType = clazz.getComponentType();
        while (componentType.isArray()) {
            componentType = componentType.getComponentType();
        }


        return ClassUtils.isPrimitiveOrWrapper(componentType);
    }


}
