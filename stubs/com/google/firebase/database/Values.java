// Part of the Firebase Realtime Database stand-in: turns written values into tree nodes (key-ordered
// maps; Long, Double, Boolean, String leaves) and tree nodes back into plain values or model objects.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Values {

    // Firebase's key order: keys that are 32-bit integers first, by number, then the others as strings.
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    // --- writing ---

    // A written value as a tree node: null for null and for empty maps; Integer/Short/Byte as Long,
    // Float as Double; lists as maps "0", "1", ...; model objects by public fields and getters.
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) return value;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) putNormalized(node, String.valueOf(entry.getKey()), entry.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putNormalized(node, String.valueOf(i), list.get(i));
        } else {
            // An array, or an object with no readable properties, normalizes to null here, which
            // removes the value. Firebase throws for arrays instead.
            putBean(node, value);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putNormalized(Map<String, Object> node, String key, Object value) {
        Object child = normalize(value);
        if (child != null) node.put(key, child);
    }

    private static void putBean(Map<String, Object> node, Object bean) {
        try {
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) putNormalized(node, field.getName(), field.get(bean));
            }
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) continue;
                if (name.startsWith("get") && name.length() > 3) {
                    putNormalized(node, decapitalize(name.substring(3)), method.invoke(bean));
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    putNormalized(node, decapitalize(name.substring(2)), method.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + bean.getClass().getName(), e);
        }
    }

    // JSON as parsed by org.json, as maps and lists for normalize.
    static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    // --- reading ---

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = newNode();
        for (Map.Entry<String, Object> entry : asMap(node).entrySet()) copy.put(entry.getKey(), copy(entry.getValue()));
        return copy;
    }

    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : asMap(node).entrySet()) map.put(entry.getKey(), plain(entry.getValue()));
        return map;
    }

    // A node as the given type: numbers converted between number types, maps as HashMaps or as a model
    // filled by field (any visibility) or setter, unknown keys ignored; null when nothing is there.
    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        if (node == null) return null;
        Class<?> boxed = box(type);
        if (node instanceof Number && Number.class.isAssignableFrom(boxed)) return (T) number((Number) node, boxed);
        if (node instanceof Map && boxed.isAssignableFrom(HashMap.class)) return (T) plain(node);
        if (node instanceof Map && !boxed.getName().startsWith("java.")) return (T) model(asMap(node), boxed);
        if (boxed.isInstance(node)) return (T) node;
        throw new IllegalArgumentException("Failed to convert a value of type " + node.getClass().getName() + " to " + type.getName());
    }

    private static Object model(Map<String, Object> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                Field field = field(type, entry.getKey());
                Method setter = field == null ? setter(type, entry.getKey()) : null;
                if (field != null) field.set(model, convert(entry.getValue(), field.getType()));
                else if (setter != null) setter.invoke(model, convert(entry.getValue(), setter.getParameterTypes()[0]));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + type.getName() + " (it needs a no-argument constructor)", e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static Method setter(Class<?> type, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) return method;
        }
        return null;
    }

    private static Object number(Number n, Class<?> type) {
        if (type == Long.class) return n.longValue();
        // A Long outside the int range wraps silently here, while Firebase throws for a value
        // outside the 32-bit range.
        if (type == Integer.class) return n.intValue();
        if (type == Double.class) return n.doubleValue();
        if (type == Float.class) return n.floatValue();
        if (type == Short.class) return n.shortValue();
        if (type == Byte.class) return n.byteValue();
        return n;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    // Firebase's value order for orderByChild: null, false, true, numbers, strings, objects.
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) return rankA - rankB;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
