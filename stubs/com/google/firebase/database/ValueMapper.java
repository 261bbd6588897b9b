// Stand-in for Firebase Realtime Database's value conversion (not served here): Java values to and from tree nodes.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ValueMapper {

    // A written value as Firebase stores it: null, String, Boolean, Long, Double or a non-empty map;
    // every ServerValue.TIMESTAMP in one write becomes the same time, now.
    static Object store(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map && "timestamp".equals(((Map<?, ?>) value).get(".sv"))) {
            return now;
        }
        Map<?, ?> in;
        if (value instanceof Map) {
            in = (Map<?, ?>) value;
        } else if (value instanceof List) {
            Map<String, Object> list = new HashMap<>();
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                list.put(String.valueOf(i), ((List<?>) value).get(i));
            }
            in = list;
        } else {
            in = fromPojo(value);
        }
        Map<String, Object> out = new TreeMap<>(Query.KEY_ORDER);
        for (Map.Entry<?, ?> e : in.entrySet()) {
            Object child = store(e.getValue(), now);
            if (child != null) {
                // Any key type is accepted and turned into a string with String.valueOf; Firebase
                // throws DatabaseException for maps whose keys are not strings.
                out.put(String.valueOf(e.getKey()), child);
            }
        }
        return out.isEmpty() ? null : out;
    }

    // Public getters (getX / isX) and public fields.
    private static Map<String, Object> fromPojo(Object pojo) {
        // The @Exclude and @PropertyName annotations are not looked at here, unlike Firebase,
        // which honours them; an array also ends up here and, lacking getters, is stored as
        // nothing, where Firebase throws DatabaseException.
        Map<String, Object> map = new HashMap<>();
        try {
            for (Method m : pojo.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null) {
                    map.put(name, m.invoke(pojo));
                }
            }
            for (Field f : pojo.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    map.put(f.getName(), f.get(pojo));
                }
            }
        } catch (Exception e) {
            throw new DatabaseException("Could not serialize " + pojo.getClass().getName() + ": " + e);
        }
        return map;
    }

    static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
        }
        return map;
    }

    static <T> T convert(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        if (type == Object.class || Map.class.isAssignableFrom(type) && node instanceof Map) {
            return (T) plain(node);
        }
        // A number outside the 32-bit range wraps silently through intValue here; Firebase throws
        // DatabaseException for it.
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(number(node, type).intValue());
        }
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(number(node, type).longValue());
        }
        if (type == Double.class || type == double.class) {
            return (T) Double.valueOf(number(node, type).doubleValue());
        }
        if (type == String.class && node instanceof String
                || (type == Boolean.class || type == boolean.class) && node instanceof Boolean) {
            return (T) node;
        }
        if (!(node instanceof Map) || type.isPrimitive() || type == String.class || type == Boolean.class) {
            throw failed(node, type);
        }
        return toPojo((Map<String, Object>) node, type);
    }

    private static Number number(Object node, Class<?> type) {
        if (!(node instanceof Number)) {
            throw failed(node, type);
        }
        return (Number) node;
    }

    private static DatabaseException failed(Object node, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + type.getName());
    }

    // A public no-arg constructor, then each key through its setter (any visibility), or its field when the
    // field is public or has a public getter. Unknown keys are skipped.
    private static <T> T toPojo(Map<String, Object> map, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T pojo = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                setProperty(pojo, e.getKey(), e.getValue());
            }
            return pojo;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + type.getName() + ": " + e);
        }
    }

    private static void setProperty(Object pojo, String name, Object node) throws ReflectiveOperationException {
        for (Class<?> c = pojo.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().startsWith("set") && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && name.equals(property(m.getName().substring(3)))) {
                    m.setAccessible(true);
                    m.invoke(pojo, convert(node, m.getParameterTypes()[0]));
                    return;
                }
            }
        }
        boolean hasGetter = false;
        for (Method m : pojo.getClass().getMethods()) {
            hasGetter |= name.equals(getterProperty(m));
        }
        for (Class<?> c = pojo.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && (Modifier.isPublic(mod) || hasGetter)) {
                    f.setAccessible(true);
                    f.set(pojo, convert(node, f.getType()));
                    return;
                }
            }
        }
    }

    private static String getterProperty(Method m) {
        String n = m.getName();
        int prefix = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
        if (prefix == 0 || n.length() == prefix || m.getParameterTypes().length != 0
                || Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class
                || m.getDeclaringClass() == Object.class) {
            return null;
        }
        return property(n.substring(prefix));
    }

    // "Button_text" -> "button_text", "URL" -> "url": leading capitals become lower case.
    private static String property(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
