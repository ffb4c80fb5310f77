/*
 * Reads, writes and lists fields by reflection, walking from a class up through its superclasses
 * until it reaches Object. Access checks are switched off on each field before it is read or
 * written. A failed read is logged and yields null, while a failed write is logged and rethrown as
 * a RuntimeException.
 */
package fan.aiflow.client.open.util;

import com.google.common.collect.ObjectArrays;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 反射工具类
 */
public class ReflectUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReflectUtil.class);

    //region 属性 get set
    public static <T> T getFieldValue(Object obj, String fieldName) {
        // obj must not be null, because the lookup starts from obj.getClass(); an unknown name
        // yields null.
        return getFieldValue(obj,  getField(obj, fieldName));
    }

    public static <T> T getFieldValue(Object obj, Field field) {
        Object result = null;
        if (field != null) {
            field.setAccessible(true);

            try {
                result =  field.get(obj);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                LOGGER.error("ReflectUtil getFieldValue error {} {} cause ", obj, field, e);
            }
        }
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller, not
        // here.
        return (T) result;
    }


    public static <T> void setFieldValue(Object obj, Field field, Object value) {
        if (obj != null && field != null) {
            field.setAccessible(true);
            try {
                field.set(obj, value);
            } catch (IllegalAccessException e) {
                LOGGER.error("ReflectUtil setFieldValue error {} {} {}", obj, field, value);
                throw new RuntimeException(e);
            }
        }

    }

    public static <T> void setFieldValue(Object obj, String fieldName, Object value) {
        // obj must not be null here, because the lookup calls obj.getClass() before the other
        // overload checks for null. An unknown name gives a null field, so nothing is set.
        setFieldValue(obj, getField(obj, fieldName), value);
    }


    public static Field[] getFields(Class clazz) {
        Field[] fields = new Field[0];
        Class<?> cla = clazz;
        while (cla != Object.class) {
            // Subclass fields come first, then each superclass in turn: for B extends A, the array
            // holds B's declared fields and then A's. Static and synthetic fields are included.
            fields = ObjectArrays.concat(fields, cla.getDeclaredFields(), Field.class);
            cla = cla.getSuperclass();
        }
        return fields;
    }

    public static Field[] getNonStaticFields(Class clazz) {
        return Arrays.stream(getFields(clazz)).filter(x -> !Modifier.isStatic(x.getModifiers())).toArray(Field[]::new);
    }

    public static String[] getFieldNames(Class clazz) {
        Field[] fields = getFields(clazz);
        String[] result = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            result[i] = fields[i].getName();
        }
        return result;
    }
    //endregion

    //region other utils

    public static boolean isJavaClass(Class clazz) {
        // Classes from the bootstrap loader report a null loader, so String.class and primitives
        // such as int.class count, while application classes do not.
        return clazz != null && clazz.getClassLoader() == null;
    }



    private static Field getField(Object obj,  String fieldName) {
        Field field = null;
        Class<?> clazz = obj.getClass();
        // The first class that declares the name wins, so a subclass field hides a superclass
        // field of the same name. Each miss on the way up is logged at info level.
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                LOGGER.info("ReflectUtil getField cause NoSuchFieldException", e);
                clazz = clazz.getSuperclass();
                continue;
            }
            break;
        }
        return field;

    }

    public static <T> T newInstance(Class<T> clazz) {
        try {
            // Needs a public no-argument constructor, since getConstructor finds only public ones;
            // any failure is rethrown unchecked.
            Constructor<T> constructor = clazz.getConstructor();
            return constructor.newInstance();
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static void doWithFields(Class<?> clazz, Consumer<Field> fieldConsumer) {
        doWithFields(clazz, fieldConsumer, null);
    }

    public static void doWithFields(Class<?> clazz, Consumer<Field> fieldConsumer, Predicate<Field> filter) {
        // Unlike getNonStaticFields, this list also holds static fields; a null filter passes
        // every field.
        Field[] fields = FieldUtils.getAllFields(clazz);
        for (Field field : fields) {
            if (filter == null
                    || filter.test(field)) {
                fieldConsumer.accept(field);
            }
        }
    }
    //endregion
}
