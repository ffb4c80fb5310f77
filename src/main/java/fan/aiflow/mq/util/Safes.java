/*
 * Replaces null: a null list or map becomes a new mutable empty one, a null string becomes "", and
 * non-null arguments come back unchanged.
 */
package fan.aiflow.mq.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * null 安全的访问
 */
public class Safes {

    public static <T> List<T> of(List<T> list) {
        return list == null ? Lists.newArrayList() : list;
    }

    public static <K, V> Map<K, V> of(Map<K, V> map) {
        return map == null ? Maps.newHashMap() : map;
    }

    public static String of(String text) {
        return text == null ? "" : text;
    }
}
