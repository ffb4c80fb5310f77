/*
 * Converts beans between types for the client. Shallow conversions build the target with its
 * no-arg constructor, and Spring BeanUtils copies properties whose names and types match. Optional
 * hooks then adjust the result. Deep conversions round-trip through JSON via JsonUtil. List
 * variants map each element through the single-object method, and a null single input gives null.
 */
package fan.aiflow.client.open.adaptor;

import fan.aiflow.client.open.exception.StatusCodeException;
import fan.aiflow.client.open.util.JsonUtil;
import fan.aiflow.client.open.util.Safes;

import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;

/**
 * 适配器基类
 *
 */
public class BaseAdaptor {
    /**
     * Any failure is rethrown as StatusCodeException with a conversion message, for example a
     * target class without an accessible no-arg constructor.
     */
    public static <T, R> R adapt(T t, Class<R> rClass) {
        if (t == null) {
            return null;
        }

        try {
            R r = rClass.newInstance();
            BeanUtils.copyProperties(t, r);
            return r;
        } catch (Exception e) {
            throw new StatusCodeException(e, "类型转换异常");
        }
    }

    /**
     * The hook sees both the source and the filled target, and its return value becomes the
     * result, so it may return another object. Exceptions thrown by the hook are also wrapped as
     * StatusCodeException.
     */
    public static <T, R> R adaptExt(T t, Class<R> rClass, BiFunction<T, R, R> func) {
        if (t == null) {
            return null;
        }
        try {
            R r = rClass.newInstance();
            BeanUtils.copyProperties(t, r);
            return func.apply(t, r);
        } catch (Exception e) {
            throw new StatusCodeException(e, "类型转换异常");
        }
    }

    public static <T, R> R adaptExt(T t, Class<R> rClass, Function<R, R> func) {
        if (t == null) {
            return null;
        }
        try {
            R r = rClass.newInstance();
            BeanUtils.copyProperties(t, r);
            return func.apply(r);
        } catch (Exception e) {
            throw new StatusCodeException(e, "类型转换异常");
        }
    }

    public static <T, R> List<R> adaptExtList(List<T> list, Class<R> rClass,
                                              BiFunction<T, R, R> func) {
        return Safes.of(list).stream().map(x -> adaptExt(x, rClass, func)).collect(Collectors.toList());
    }

    public static <T, R> List<R> adapt(List<T> list, Class<R> rClass) {
        return Safes.of(list).stream().map(x -> adapt(x, rClass)).collect(Collectors.toList());
    }

    /**
     * Serializes the source to JSON and parses it back as rClass, so fields are matched by their
     * JSON names rather than by bean properties.
     */
    public static <T, R> R adaptDeep(T t, Class<R> rClass) {
        if (t == null) {
            return null;
        }
        return JsonUtil.of(JsonUtil.toJson(t), rClass);
    }

    /**
     * A null or empty list returns an empty list without calling JsonUtil.
     */
    public static <T, R> List<R> adaptDeep(List<T> list, Class<R> rClass) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        return JsonUtil.ofList(JsonUtil.toJson(list), rClass);
    }

}
