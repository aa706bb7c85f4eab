package com.garraria.updater;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the result classes of requests: the HTTP status and text of the answer, and the error
 * fields the API sends. The JSON answer fills the fields of the result class by name
 * ({@link #fromJson}).
 */
public class ResponceData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** HTTP status; 600 and above are the app's own failures (no answer, broken answer). */
    public Integer code_raw;
    /** HTTP status text. */
    public String codeMessage;
    /** Raw text of the answer. */
    public String body;
    public String error;
    public String error_description;

    public boolean isHttpOk() {
        return code_raw != null && code_raw >= 200 && code_raw < 300;
    }

    /**
     * A new result of the given class whose fields are filled from the JSON object in text. Text
     * that is not a JSON object leaves the fields empty. The text is kept in body.
     */
    public static <T> T fromJson(Class<T> cls, String text) {
        T result = newInstance(cls);
        if (result == null) return null;
        JSONObject json = null;
        if (text != null) {
            try {
                json = new JSONObject(text);
            } catch (Exception ignored) {
            }
        }
        if (result instanceof DataResultDynamic) {
            ((DataResultDynamic) result).initAsNew(json != null ? json : new JSONObject());
        } else if (json != null) {
            fill(result, json);
        }
        if (result instanceof ResponceData) ((ResponceData) result).body = text;
        return result;
    }

    /** Sets each field of target whose name is a key of json; fields of the HTTP layer are kept. */
    public static void fill(Object target, JSONObject json) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                String name = f.getName();
                if (c == ResponceData.class && !name.equals("error") && !name.equals("error_description")) continue;
                if (!json.has(name)) continue;
                try {
                    Object value = convert(json.opt(name), f.getGenericType());
                    if (value == null && f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    f.set(target, value);
                } catch (Exception ignored) {
                    // a value of another type than the field keeps the field as it was
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type) {
        if (v == null || v == JSONObject.NULL) return null;
        Class<?> raw = rawClass(type);
        if (raw == String.class || raw == CharSequence.class) return v.toString();
        if (raw == Integer.class || raw == int.class) return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
        if (raw == Long.class || raw == long.class) return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        if (raw == Double.class || raw == double.class) return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
        if (raw == Float.class || raw == float.class) return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString().trim());
        if (raw == Boolean.class || raw == boolean.class) {
            if (v instanceof Boolean) return v;
            if (v instanceof Number) return ((Number) v).intValue() != 0;
            return Boolean.valueOf(v.toString().trim());
        }
        if (raw == Object.class || raw == Serializable.class) return v;
        if (raw == JSONObject.class || raw == JSONArray.class) return raw.isInstance(v) ? v : null;
        if (raw.isEnum()) {
            for (Object e : raw.getEnumConstants()) if (((Enum) e).name().equals(v.toString())) return e;
            return null;
        }
        if (DataResultDynamic.class.isAssignableFrom(raw)) {
            if (!(v instanceof JSONObject)) return null;
            DataResultDynamic d = (DataResultDynamic) newInstance(raw);
            if (d != null) d.initAsNew((JSONObject) v);
            return d;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(v instanceof JSONArray)) return null;
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            Collection list = raw.isAssignableFrom(ArrayList.class) ? new ArrayList() : raw.isAssignableFrom(HashSet.class) ? new HashSet() : (Collection) newInstance(raw);
            if (list == null) return null;
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) list.add(convert(a.opt(i), item));
            return list;
        }
        if (raw.isArray()) {
            if (!(v instanceof JSONArray)) return null;
            JSONArray a = (JSONArray) v;
            Object array = java.lang.reflect.Array.newInstance(raw.getComponentType(), a.length());
            for (int i = 0; i < a.length(); i++) {
                Object item = convert(a.opt(i), raw.getComponentType());
                if (item != null || !raw.getComponentType().isPrimitive()) java.lang.reflect.Array.set(array, i, item);
            }
            return array;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(v instanceof JSONObject)) return null;
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map map = raw.isAssignableFrom(HashMap.class) ? new HashMap() : (Map) newInstance(raw);
            if (map == null) return null;
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, convert(o.opt(key), item));
            }
            return map;
        }
        if (v instanceof JSONObject) {
            Object nested = newInstance(raw);
            if (nested != null) fill(nested, (JSONObject) v);
            return nested;
        }
        return raw.isInstance(v) ? v : null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    /** An instance made by the class's no-argument constructor, or null when it has none. */
    static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
