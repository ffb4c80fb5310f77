/*
 * Flattens the non-static fields of a class, including inherited fields and the fields of nested
 * types, into a depth-first list of PropertyMappingConfig entries with dot-joined property paths.
 * An AField annotation, when present, supplies the name, the visibility and the value path. The
 * path set holds only the classes on the current chain of recursion, so a cycle stops while the
 * same type can still be expanded in separate branches.
 */
package fan.aiflow.client.open.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import fan.aiflow.client.open.anotation.AField;
import fan.aiflow.client.open.bean.stain.PropertyMappingConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ObjectAccessor {

    /** 递归收集数据类（含嵌套字段）的属性映射配置 **/
    public static List<PropertyMappingConfig> collectPropertyMappingConfig(Class<?> dataClass) {
        List<PropertyMappingConfig> fieldMap = Lists.newArrayList();
        collectFieldsRecursively(dataClass, "", fieldMap, Sets.newHashSet());
        return fieldMap;
    }

    private static void collectFieldsRecursively(Class<?> clazz, String parentPath, List<PropertyMappingConfig> fieldMap, Set<Class<?>> path) {
        path.add(clazz);
        for (Field field : ReflectUtil.getNonStaticFields(clazz)) {
            String currentPath = buildFullName(parentPath, field.getName());
            AField aField = field.getAnnotation(AField.class);

            String formFieldNameOrFullPath = getFormFieldNameOrFullPath(aField, field);
            // A field without the annotation counts as visible.
            boolean visible = (aField == null) || aField.visible();
            fieldMap.add(PropertyMappingConfig.builder()
                    .nameOrFullName(formFieldNameOrFullPath)
                    .fieldName(field.getName())
                    .visible(visible)
                    .valuePath(Optional.ofNullable(aField).map(AField::valuePath).orElse(null))
                    .propertyPath(currentPath)
                    .build());

            // A nested field is listed first and then expanded, so a parent entry always precedes
            // its children in the result. A type already on the path, such as a field of its own
            // type, is listed but not expanded again.
            Class<?> targetType = FieldUtil.findTargetType(field);
            if (FieldUtil.shouldRecurse(field) && !path.contains(targetType)) {
                collectFieldsRecursively(targetType, currentPath, fieldMap, path);
            }
        }
        // Removing the class on the way out lets a type used by two sibling fields be expanded
        // under both.
        path.remove(clazz);
    }

    /** 构建字段的全路径 **/
    private static String buildFullName(String parentFullName, String fieldName) {
        // A parent "order" and a field "id" give "order.id"; an empty or null parent gives just
        // "id".
        return StringUtils.isEmpty(parentFullName) ? fieldName : parentFullName + "." + fieldName;
    }

    /** 获取field注解或者field的字段名称 **/
    private static String getFormFieldNameOrFullPath(AField aField, Field field) {
        // Only a non-empty annotation name is used, prefixed by fieldPath when that is set, so
        // fieldPath "buyer" with name "phone" gives "buyer.phone". Otherwise the bare field name
        // is used, never the nested property path.
        return (aField != null && StringUtils.isNotEmpty(aField.name()))
                ? buildFullName(aField.fieldPath(), aField.name())
                : field.getName();
    }

}
