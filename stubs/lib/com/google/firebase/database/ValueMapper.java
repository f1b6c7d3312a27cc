// Part of the stand-in for Firebase Realtime Database (not served by any registry here): turns the
// values the app stores into the in-memory tree and back, the way the database maps objects to
// children (bean getters and public fields out; setters or fields in).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {

    /** Keys that are whole numbers come first, in numeric order; then the others in text order. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long numberA = asNumber(a);
            Long numberB = asNumber(b);
            if (numberA != null && numberB != null) {
                return numberA.compareTo(numberB);
            }
            if (numberA != null) {
                return -1;
            }
            if (numberB != null) {
                return 1;
            }
            return a.compareTo(b);
        }

        private Long asNumber(String key) {
            if (key.isEmpty() || key.length() > 18) {
                return null;
            }
            for (int i = 0; i < key.length(); i++) {
                if (!Character.isDigit(key.charAt(i)) && !(i == 0 && key.charAt(i) == '-' && key.length() > 1)) {
                    return null;
                }
            }
            return Long.parseLong(key);
        }
    };

    private ValueMapper() {
    }

    /** String, Boolean, Long, Double, or a map of key to those; null for nothing (or an empty map). */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(children, String.valueOf(index++), item);
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = getterProperty(method);
                if (name != null) {
                    putChild(children, name, invoke(method, value));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    putChild(children, field.getName(), read(field, value));
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            children.put(key, stored);
        }
    }

    static Object fromStored(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            if (List.class.isAssignableFrom(raw)) {
                return toList(node, parameterized.getActualTypeArguments()[0]);
            }
            if (Map.class.isAssignableFrom(raw)) {
                return toMap(node, parameterized.getActualTypeArguments()[1]);
            }
            return fromStored(node, raw);
        }
        Class<?> target = (Class<?>) type;
        if (target == Object.class) {
            return node instanceof Map ? toMap(node, Object.class) : node;
        }
        if (target == String.class) {
            return expect(node, String.class, target);
        }
        if (target == Boolean.class || target == boolean.class) {
            return expect(node, Boolean.class, target);
        }
        if (target == Integer.class || target == int.class) {
            return expect(node, Number.class, target).intValue();
        }
        if (target == Long.class || target == long.class) {
            return expect(node, Number.class, target).longValue();
        }
        if (target == Double.class || target == double.class) {
            return expect(node, Number.class, target).doubleValue();
        }
        if (target == Float.class || target == float.class) {
            return expect(node, Number.class, target).floatValue();
        }
        if (target.isEnum()) {
            return toEnum(target, expect(node, String.class, target));
        }
        if (List.class.isAssignableFrom(target)) {
            return toList(node, Object.class);
        }
        if (Map.class.isAssignableFrom(target)) {
            return toMap(node, Object.class);
        }
        return toBean(expect(node, Map.class, target), target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(Class<?> target, String name) {
        return Enum.valueOf((Class) target, name);
    }

    private static <T> T expect(Object node, Class<T> storedType, Class<?> target) {
        if (!storedType.isInstance(node)) {
            throw new IllegalStateException("Failed to convert a value of type "
                    + node.getClass().getName() + " to " + target.getName());
        }
        return storedType.cast(node);
    }

    private static List<Object> toList(Object node, Type itemType) {
        List<Object> list = new ArrayList<>();
        Map<?, ?> children = expect(node, Map.class, List.class);
        for (Object child : children.values()) {
            list.add(fromStored(child, itemType));
        }
        return list;
    }

    private static Map<String, Object> toMap(Object node, Type valueType) {
        Map<String, Object> map = new HashMap<>();
        Map<?, ?> children = expect(node, Map.class, Map.class);
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            map.put((String) entry.getKey(), fromStored(entry.getValue(), valueType));
        }
        return map;
    }

    private static Object toBean(Map<?, ?> children, Class<?> target) {
        Object bean;
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(target.getName() + " has no usable no-arg constructor", e);
        }
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            String key = (String) entry.getKey();
            Method setter = findSetter(target, key);
            try {
                if (setter != null) {
                    setter.invoke(bean, fromStored(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else {
                    Field field = findField(target, key);
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(bean, fromStored(entry.getValue(), field.getGenericType()));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not set " + key + " on " + target.getName(), e);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> target, String property) {
        for (Method method : target.getMethods()) {
            String name = method.getName();
            if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())
                    && property.equals(propertyName(name.substring(3)))) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> target, String name) {
        for (Class<?> type = target; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(name) && !Modifier.isStatic(modifiers)
                        && !Modifier.isTransient(modifiers) && !Modifier.isFinal(modifiers)) {
                    return field;
                }
            }
        }
        return null;
    }

    /** getX() or isX() with no parameters gives property "x"; getClass() is no property. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        if (name.length() > 3 && name.startsWith("get")) {
            return propertyName(name.substring(3));
        }
        if (name.length() > 2 && name.startsWith("is")
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return propertyName(name.substring(2));
        }
        return null;
    }

    /** "Id" gives "id", "Is_read" gives "is_read", "URL" gives "url". */
    private static String propertyName(String rest) {
        int upper = 0;
        while (upper < rest.length() && Character.isUpperCase(rest.charAt(upper))) {
            upper++;
        }
        return rest.substring(0, upper).toLowerCase(java.util.Locale.US) + rest.substring(upper);
    }

    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read " + method.getName(), e);
        }
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not read " + field.getName(), e);
        }
    }
}
