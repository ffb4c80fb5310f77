package fan.aiflow.client.open.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * null 安全的集合访问
 */
public class Safes {

    /**
     * A null list gives a new mutable list, so callers may add to it.
     */
    public static <T> List<T> of(List<T> list) {
        return list == null ? Lists.newArrayList() : list;
    }

    public static <K, V> Map<K, V> of(Map<K, V> map) {
        return map == null ? Maps.newHashMap() : map;
    }

    public static <T> T first(Collection<T> collection) {
        return collection == null || collection.isEmpty() ? null : collection.iterator().next();
    }

    public static <T> T first(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }
}
