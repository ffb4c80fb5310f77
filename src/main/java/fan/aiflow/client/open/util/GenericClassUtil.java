package fan.aiflow.client.open.util;

import java.lang.reflect.Method;

import org.springframework.core.ResolvableType;

public class GenericClassUtil {

    /**
     * The return class with type variables resolved against the declaring class, e.g. T bound to
     * Integer gives Integer; an unresolvable one falls back to the erased return type.
     */
    public static Class<?> getGenericReturnType(Method method) {
        return ResolvableType.forMethodReturnType(method).resolve(method.getReturnType());
    }
}
