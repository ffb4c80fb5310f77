/*
 * Describes a Java class as a JSON tree of FieldSchema nodes that carry Avro type names, plus docs
 * and required flags read from @AField. getCustomSchema starts a fresh AvroHelper, and its
 * getSchemaFromClass walks a class's fields, calling getSchemaFromField for each. That method
 * calls getSchemaFromClass for array and collection element classes and walks nested record
 * classes itself. Both methods share the helper's schemaAoMap to stop on cyclic types. getType
 * maps each Java class to a type name, and calcRespSchema applies the whole process to a method's
 * return type.
 */
package fan.aiflow.client.open.util;

import com.google.common.collect.Maps;

import fan.aiflow.client.open.anotation.AField;
import fan.aiflow.client.open.anotation.AFieldIgnore;
import fan.aiflow.client.open.bean.entity.DefaultAEntity;
import fan.aiflow.client.open.bean.inner.avro.FieldSchema;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.avro.Schema;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

public class AvroUtil {

    /**
     * A new helper per call gives an empty path map, so the root schema is never null here.
     */
    public static String getCustomSchema(Class<?> clazz) {
        AvroHelper avroHelper = new AvroHelper();
        FieldSchema schema = avroHelper.getSchemaFromClass(clazz);
        return JsonUtil.of(schema);
    }

    /**
     * Holds path state in schemaAoMap, so each schema build needs its own instance.
     */
    public static class AvroHelper {

        /**
         * Holds the classes being expanded on the current path. A class found here yields null
         * or no children, so cyclic types stop, while a class used again elsewhere is expanded
         * again. Leaf types that getSchemaFromClass returns early stay in the map; they have no
         * children, so finding them again changes nothing.
         */
        private final Map<Class<?>, FieldSchema> schemaAoMap = Maps.newHashMap();

        public FieldSchema getSchemaFromField(Field field) {
            Class<?> clazz = field.getType();

            AFieldIgnore fieldIgnore = field.getAnnotation(AFieldIgnore.class);
            if(Objects.nonNull(fieldIgnore)){
                return null;
            }
            FieldSchema avroSchemaAo = new FieldSchema();
            String typeName = AvroUtil.getType(clazz);
            avroSchemaAo.setType(typeName);
            AField fDoc = field.getAnnotation(AField.class);
            String fieldDoc = fDoc != null ? fDoc.doc() : null;
            boolean required = (fDoc != null && fDoc .required()) ;


            avroSchemaAo.setDoc(fieldDoc);
            avroSchemaAo.setRequired(required);

            avroSchemaAo.setFieldName(field.getName());

            // Scalars stop here with only a type name, e.g. an Integer field becomes type "int".
            if (ClassUtils.isPrimitiveOrWrapper(clazz)
                    || CharSequence.class.isAssignableFrom(clazz)
                    || BigDecimal.class.isAssignableFrom(clazz) || BigInteger.class.isAssignableFrom(clazz)) return avroSchemaAo;




            // Spring's checks cover arrays of primitives or wrappers: int[] gives type "array"
            // with itemType "int" and no children.
            if ( (ClassUtils.isPrimitiveArray(clazz) || ClassUtils.isPrimitiveWrapperArray(clazz))) {
                String type = AvroUtil.getType(clazz.getComponentType());
                avroSchemaAo.setItemType(type);
                return avroSchemaAo;
            } else if (clazz.isArray()) {

                // Arrays of BigDecimal, BigInteger or enums keep only type "array", with no
                // itemType.
                if (BigDecimal.class.isAssignableFrom(clazz.getComponentType())
                        || BigInteger.class.isAssignableFrom(clazz.getComponentType())
                        || clazz.getComponentType().isEnum()) {
                    return avroSchemaAo;
                } else {
                    // For Foo[] this sets itemType "record" and copies Foo's fields as children.
                    // String[] gets itemType "string" and only the children of a leaf, and a
                    // component already on the path yields null and adds none.
                    String type = AvroUtil.getType(clazz.getComponentType());
                    avroSchemaAo.setItemType(type);

                    FieldSchema schema = getSchemaFromClass(clazz.getComponentType());
                    if (schema != null) {
                        avroSchemaAo.setChildrenFields(schema.getChildrenFields());
                    }
                }


                return avroSchemaAo;
            } else if (clazz.isEnum()) {

                return avroSchemaAo;
            } else if (Collection.class.isAssignableFrom(clazz)) {
                // The declared generic type supplies the element class, e.g. List<Date> gives
                // itemType "string" and stops as a final type, while List<Foo> takes Foo's fields
                // as children.
                Type genericSuperclass = field.getGenericType();

                if (genericSuperclass instanceof ParameterizedType) {


                    ParameterizedType parameterizedType = ((ParameterizedType) genericSuperclass);
                    Type[] typeArguments = parameterizedType.getActualTypeArguments();
                    Type type = Safes.first(typeArguments);
                    if (type instanceof Class) {
                        Class<?> innerClazz = (Class<?>) type;
                        avroSchemaAo.setItemType(getType(innerClazz));

                        if (isFinalType(innerClazz)) return avroSchemaAo;

                        FieldSchema schema = getSchemaFromClass(innerClazz);
                        if (schema != null) {
                            avroSchemaAo.setChildrenFields(schema.getChildrenFields());
                        }
                    } else {
                        // Only fields without @AFieldIgnore reach this point, so the check throws
                        // here, e.g. for List<List<String>>, where the argument is not a plain
                        // Class, or for a raw List.
                        ignoreCheck(field, clazz);
                    }
                } else {
                    ignoreCheck(field, clazz);
                }
                return avroSchemaAo;
            } else if (clazz.getPackage().getName().startsWith("java")) {


                // Other java.* classes such as Date stay leaves, but a Map field is rejected by
                // ignoreCheck.
                if (Map.class.isAssignableFrom(clazz)) {
                    ignoreCheck(field, clazz);
                }

                return avroSchemaAo;
            }
            // a class already on the path, such as a field of its own type, stays a leaf
            if (schemaAoMap.containsKey(clazz)) return avroSchemaAo;
            // Registered before the walk so a nested reference back to this class stops, and
            // removed after it so a sibling field of the same class is expanded again.
            schemaAoMap.put(clazz, avroSchemaAo);
            // doWithFields also visits superclass fields; the filter drops static fields and those
            // declared by Object.
            ReflectionUtils.doWithFields(clazz, declaredField -> {
                        // This runs once per field, ahead of the add, so a class with no
                        // qualifying fields leaves childrenFields unset.
                        avroSchemaAo.setChildrenFields(Safes.of(avroSchemaAo.getChildrenFields()));
                        FieldSchema schema = getSchemaFromField(declaredField);
                        if(Objects.nonNull(schema)){
                            avroSchemaAo.getChildrenFields().add(schema);

                        }
                    },
                    f -> f.getDeclaringClass() != Object.class &&
                            !Modifier.isStatic(f.getModifiers()));
            schemaAoMap.remove(clazz);

            return avroSchemaAo;
        }

        private static void ignoreCheck(Field field, Class<?> clazz) {
            AFieldIgnore annotation = field.getAnnotation(AFieldIgnore.class);
            if (annotation == null) {
                String errorMsg = String.format("类%s %s 不支持,删除此属性,或者在属性上打上@AFieldIgnore 注解, 此属性将忽略映射", clazz.getName(), field.getName());
                throw new RuntimeException(errorMsg);
            }
        }

        /**
         * Mirrors the leaf returns of getSchemaFromField but counts every java.* class as final. A
         * raw Map element, as in List<Map>, therefore gets itemType "record" without an error,
         * while a Map field itself is rejected.
         */
        private static boolean isFinalType(Class<?> clazz) {
            if (ClassUtils.isPrimitiveOrWrapper(clazz)
                    || CharSequence.class.isAssignableFrom(clazz)
                    || BigDecimal.class.isAssignableFrom(clazz) || BigInteger.class.isAssignableFrom(clazz)) return true;


            if ((ClassUtils.isPrimitiveArray(clazz) || ClassUtils.isPrimitiveWrapperArray(clazz))) {
                return true;
            } else if (clazz.isArray() && (BigDecimal.class.isAssignableFrom(clazz.getComponentType())
                        || BigInteger.class.isAssignableFrom(clazz.getComponentType())
                        || clazz.getComponentType().isEnum())) {
                return true;
            } else if (clazz.isEnum()) {
                return true;
            } else if (clazz.getPackage().getName().startsWith("java")) {
                return true;
            }
            return false;
        }

        public FieldSchema getSchemaFromClass(Class<?> clazz) {
            FieldSchema avroSchemaAo = schemaAoMap.get(clazz);
            // class already visited: stop here so cyclic types don't recurse forever
            if (avroSchemaAo != null)
                return null;

            avroSchemaAo = new FieldSchema();

            AField classDoc = clazz.getAnnotation(AField.class);
            String doc = classDoc != null ? classDoc.doc() : null;

            boolean required = (classDoc != null && classDoc . required()) ;

            avroSchemaAo.setDoc(doc);
            avroSchemaAo.setRequired(required);




            // The class is registered before the array and field walks below, so that a reference
            // back to it ends in the null return above.
            schemaAoMap.put(clazz, avroSchemaAo);
            String typeName = AvroUtil.getType(clazz);
            avroSchemaAo.setType(typeName);
            if (ClassUtils.isPrimitiveOrWrapper(clazz)
                    || CharSequence.class.isAssignableFrom(clazz)
                    || BigDecimal.class.isAssignableFrom(clazz) || BigInteger.class.isAssignableFrom(clazz)) return avroSchemaAo;


            if ((ClassUtils.isPrimitiveArray(clazz) || ClassUtils.isPrimitiveWrapperArray(clazz))) {
                String type = AvroUtil.getType(clazz.getComponentType());
                avroSchemaAo.setItemType(type);
                return avroSchemaAo;
            } else if (clazz.isArray()) {

                if (BigDecimal.class.isAssignableFrom(clazz.getComponentType())
                        || BigInteger.class.isAssignableFrom(clazz.getComponentType())
                        || clazz.getComponentType().isEnum()) {
                    return avroSchemaAo;
                } else {
                    String type = AvroUtil.getType(clazz.getComponentType());
                    avroSchemaAo.setItemType(type);

                    FieldSchema schema = getSchemaFromClass(clazz.getComponentType());
                    if (schema != null) {
                        avroSchemaAo.setChildrenFields(schema.getChildrenFields());
                    }
                }
                // The component walk is finished, so the array class is unregistered and later
                // uses of it expand again.
                schemaAoMap.remove(clazz);
                return avroSchemaAo;
            } else if (clazz.isEnum()) {

                return avroSchemaAo;
            } else if (Collection.class.isAssignableFrom(clazz)) {
                // A bare Collection class carries no element type here, so it stays a leaf with
                // type "array".
                return avroSchemaAo;
            } else if (clazz.getPackage().getName().startsWith("java")) {


                return avroSchemaAo;
            }

            FieldSchema finalAvroSchemaAo = avroSchemaAo;
            // Ignored fields are skipped before getSchemaFromField is called, so the schema
            // returned by that call is never null in this loop.
            ReflectionUtils.doWithFields(clazz, declaredField -> {

                        AFieldIgnore fieldIgnore = declaredField.getAnnotation(AFieldIgnore.class);
                        if(Objects.nonNull(fieldIgnore)){
                            return;
                        }
                        finalAvroSchemaAo.setChildrenFields(Safes.of(finalAvroSchemaAo.getChildrenFields()));
                        FieldSchema schema = getSchemaFromField(declaredField);

                        AField fDoc = declaredField.getAnnotation(AField.class);
                        String fieldDoc = fDoc != null ? fDoc.doc() : null;

                        schema.setDoc(fieldDoc);

                        finalAvroSchemaAo.getChildrenFields().add(schema);
                    },
                    f -> f.getDeclaringClass() != Object.class &&
                            !Modifier.isStatic(f.getModifiers()));
            schemaAoMap.remove(clazz);

            return avroSchemaAo;
        }
    }

    /**
     * The lowercase Avro names of its primitive types, from null through string; "record" and
     * "array" are not among them.
     */
    private static final Set<String> primitiveTypes = new HashSet<>();

    static {
        primitiveTypes.add(Schema.Type.NULL.getName());
        primitiveTypes.add(Schema.Type.BOOLEAN.getName());
        primitiveTypes.add(Schema.Type.INT.getName());
        primitiveTypes.add(Schema.Type.LONG.getName());
        primitiveTypes.add(Schema.Type.FLOAT.getName());
        primitiveTypes.add(Schema.Type.DOUBLE.getName());
        primitiveTypes.add(Schema.Type.BYTES.getName());
        primitiveTypes.add(Schema.Type.STRING.getName());
    }

    /**
     * The name is lowercased first, so "STRING" matches; a null name throws.
     */
    public static boolean isAvroPrimitiveType(String typeName) {
        return primitiveTypes.contains(typeName.toLowerCase());
    }



    /**
     * The order matters: the array and collection checks come before the primitive check, so
     * byte[] gives "array". Primitives keep their Java name, e.g. int gives "int", and any class
     * not matched, including Map and user types, falls through to "record".
     */
    public static String getType(Class<?> clazz) {
        if (clazz.isArray()) {

            return Schema.Type.ARRAY.getName();
        }

        if (Collection.class.isAssignableFrom(clazz)) {

            return Schema.Type.ARRAY.getName();
        }

        if (clazz.isPrimitive()) {

            return clazz.getName();
        }

        if (clazz.equals(Long.class)) {

            return Schema.Type.LONG.getName();

        }
        // BigInteger is narrowed to "int", just as BigDecimal is mapped to "double" below.
        if (clazz.equals(Integer.class) || clazz.equals(BigInteger.class)) {

            return Schema.Type.INT.getName();

        }
        if (clazz.equals(Boolean.class)) {

            return Schema.Type.BOOLEAN.getName();
        }
        if (clazz.equals(Double.class) || clazz.equals(BigDecimal.class)) {

            return Schema.Type.DOUBLE.getName();

        }

        if (clazz.equals(Float.class)) {

            return Schema.Type.FLOAT.getName();
        }
        if (clazz.equals(Short.class) || clazz.equals(Byte.class)) {

            return Schema.Type.INT.getName();

        }

        // Text-like values, dates and enums are all described as "string".
        if (CharSequence.class.isAssignableFrom(clazz)
                || clazz.equals(Character.class)
                || clazz.equals(Date.class)
                || clazz.equals(LocalDate.class)
                || clazz.equals(LocalDateTime.class)
                || clazz.isEnum()
        ) {

            return Schema.Type.STRING.getName();
        }


        return "record";

    }



    /**
     * True when the return type resolved by GenericClassUtil is a primitive or wrapper according
     * to commons-lang3.
     */
    public static boolean calcIsSysAutoBox(Method method) {
        Class<?> returnType = GenericClassUtil.getGenericReturnType(method);
        return CustomClassUtil.isPrimitiveOrWrapper(returnType);
    }

    /**
     * A primitive or wrapper return is described by DefaultAEntity's schema instead of its own;
     * any other return type is described directly.
     */
    public static String calcRespSchema(Method method) {

        Class<?> returnType = GenericClassUtil.getGenericReturnType(method);
        if (CustomClassUtil.isPrimitiveOrWrapper(returnType)) {
            return getCustomSchema(DefaultAEntity.class);

        } else {
            return getCustomSchema(returnType);
        }


    }

    public static void main(String[] args) throws NoSuchFieldException {
    }
}
