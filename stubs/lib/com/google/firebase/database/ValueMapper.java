// Part of the stand-in for Firebase Realtime Database (not served by any registry here): turns the
// values the app stores (its chat Message and the flags in it) into the in-memory tree and back,
// the way the database maps objects to children (bean getters out, setters in).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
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

    /** String, Boolean, Long, or a map of a bean's properties to those; null for nothing. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        for (Method method : value.getClass().getMethods()) {
            String name = getterProperty(method);
            Object stored = name == null ? null : toStored(invoke(method, value));
            if (stored != null) {
                children.put(name, stored);
            }
        }
        return children.isEmpty() ? null : children;
    }

    static Object fromStored(Object node, Class<?> target) {
        if (node == null) {
            return null;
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
        return toBean(expect(node, Map.class, target), target);
    }

    private static <T> T expect(Object node, Class<T> storedType, Class<?> target) {
        if (!storedType.isInstance(node)) {
            throw new IllegalStateException("Failed to convert a value of type "
                    + node.getClass().getName() + " to " + target.getName());
        }
        return storedType.cast(node);
    }

    private static Object toBean(Map<?, ?> children, Class<?> target) {
        Object bean;
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                Method setter = findSetter(target, (String) entry.getKey());
                if (setter != null) {
                    setter.invoke(bean, fromStored(entry.getValue(), setter.getParameterTypes()[0]));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make a " + target.getName(), e);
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
}
