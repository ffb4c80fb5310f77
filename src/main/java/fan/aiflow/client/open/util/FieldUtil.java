package fan.aiflow.client.open.util;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

public class FieldUtil {

    /**
     * A field is expanded when its target type is a class of the application: not a JDK type,
     * primitive, array or enum.
     */
    public static boolean shouldRecurse(Field field) {
        Class<?> targetType = findTargetType(field);
        return targetType != null && !targetType.isPrimitive() && !targetType.isEnum() && !targetType.isArray()
                && !targetType.getName().startsWith("java");
    }

    /**
     * The element type of an array or of a collection with a plain class argument, e.g. List of
     * Address gives Address; otherwise the field type itself. A collection without one gives null.
     */
    public static Class<?> findTargetType(Field field) {
        Class<?> type = field.getType();
        if (type.isArray()) {
            return type.getComponentType();
        }
        if (Collection.class.isAssignableFrom(type)) {
            Type genericType = field.getGenericType();
            if (genericType instanceof ParameterizedType) {
                Type argument = Safes.first(((ParameterizedType) genericType).getActualTypeArguments());
                return argument instanceof Class ? (Class<?>) argument : null;
            }
            return null;
        }
        return type;
    }
}
