package com.garraria.updater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A result kept as its JSON object, read and written by key path. A path is a list of object keys
 * (String) and array indexes (Integer); the getters return the given default when the path leads
 * nowhere or to a value of another kind. Array items are handed out as {@link DataItemDynamic}s
 * over the same JSON, so changing an item changes this data.
 */
public class DataResultDynamic extends ResponceData {
    private static final long serialVersionUID = 1L;

    /** In a path of getItemsArray, stands for each index of the array before it. */
    public static final String INDEX = "{index}";

    private transient JSONObject json;

    public DataResultDynamic() {
        json = new JSONObject();
    }

    /** Parses text as a JSON object; text that is not one gives an empty object. */
    public DataResultDynamic(String text) {
        json = parse(text);
    }

    public DataResultDynamic(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    private static JSONObject parse(String text) {
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public void initAsNew() {
        json = new JSONObject();
    }

    public void initAsNew(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JSONObject getBodyJson() {
        return json;
    }

    /**
     * Makes sure the values set are in the JSON (getBodyJson); the setters write them there at
     * once, so nothing is left to do.
     */
    public void checkJSONCommit() {
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /** From the content: any change of a value changes it, so callers compare hashes to see edits. */
    @Override
    public int hashCode() {
        return json.toString().hashCode();
    }

    /** A copy whose JSON is separate from this one. */
    public DataResultDynamic deepCopy() {
        DataResultDynamic copy = new DataResultDynamic(parse(json.toString()));
        copy.code_raw = code_raw;
        copy.codeMessage = codeMessage;
        copy.body = body;
        copy.error = error;
        copy.error_description = error_description;
        return copy;
    }

    /** A copy of the whole data as a list item with this id and subtype. */
    public DataItemDynamic copyItem(int id, String subtype) {
        DataItemDynamic item = new DataItemDynamic(parse(json.toString()));
        item.setId(id);
        item.setSubtype(subtype);
        return item;
    }

    // ---- paths

    private Object resolve(Object... path) {
        Object current = json;
        if (path == null) return current;
        for (Object key : path) {
            if (current instanceof JSONObject && key instanceof String) {
                current = ((JSONObject) current).opt((String) key);
            } else if (current instanceof JSONArray && key instanceof Number) {
                current = ((JSONArray) current).opt(((Number) key).intValue());
            } else {
                return null;
            }
            if (current == null || current == JSONObject.NULL) return null;
        }
        return current;
    }

    /** The object or array that holds the last key of path, made on the way when create is set. */
    private Object container(boolean create, Object... path) throws JSONException {
        Object current = json;
        for (int i = 0; i < path.length - 1; i++) {
            Object key = path[i];
            Object next;
            if (current instanceof JSONObject && key instanceof String) {
                next = ((JSONObject) current).opt((String) key);
                if (!(next instanceof JSONObject || next instanceof JSONArray)) {
                    if (!create) return null;
                    next = path[i + 1] instanceof Number ? new JSONArray() : new JSONObject();
                    ((JSONObject) current).put((String) key, next);
                }
            } else if (current instanceof JSONArray && key instanceof Number) {
                int index = ((Number) key).intValue();
                next = ((JSONArray) current).opt(index);
                if (!(next instanceof JSONObject || next instanceof JSONArray)) {
                    if (!create) return null;
                    next = path[i + 1] instanceof Number ? new JSONArray() : new JSONObject();
                    ((JSONArray) current).put(index, next);
                }
            } else {
                return null;
            }
            current = next;
        }
        return current;
    }

    private void set(Object value, Object... path) {
        if (path == null || path.length == 0) return;
        Object v = value == null ? JSONObject.NULL : value;
        try {
            Object holder = container(true, path);
            Object key = path[path.length - 1];
            if (holder instanceof JSONObject && key instanceof String) {
                ((JSONObject) holder).put((String) key, v);
            } else if (holder instanceof JSONArray && key instanceof Number) {
                ((JSONArray) holder).put(((Number) key).intValue(), v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- getters

    public String getString(String def, Object... path) {
        Object v = resolve(path);
        return v != null ? v.toString() : def;
    }

    public Integer getInteger(Integer def, Object... path) {
        Object v = resolve(path);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(((String) v).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return def;
    }

    public Long getLong(Long def, Object... path) {
        Object v = resolve(path);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.valueOf(((String) v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public Double getDouble(Double def, Object... path) {
        Object v = resolve(path);
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) {
            try {
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public Boolean getBoolean(Boolean def, Object... path) {
        Object v = resolve(path);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        }
        return def;
    }

    /** The text at path parsed with the SimpleDateFormat pattern; null when absent or not in that form. */
    public java.util.Date getDate(String format, Object... path) {
        Object v = resolve(path);
        if (v == null) return null;
        try {
            return new java.text.SimpleDateFormat(format, java.util.Locale.ENGLISH).parse(v.toString());
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** The length of the array at path. */
    public Integer getLength(Integer def, Object... path) {
        Object v = resolve(path);
        return v instanceof JSONArray ? ((JSONArray) v).length() : def;
    }

    public JSONArray getArray(Object... path) {
        Object v = resolve(path);
        return v instanceof JSONArray ? (JSONArray) v : null;
    }

    public JSONArray getJSONArray(JSONArray def, Object... path) {
        Object v = resolve(path);
        return v instanceof JSONArray ? (JSONArray) v : def;
    }

    public JSONObject getJSONObject(JSONObject def, Object... path) {
        Object v = resolve(path);
        return v instanceof JSONObject ? (JSONObject) v : def;
    }

    /** The object at path as data over the same JSON. */
    public DataItemDynamic getDynamic(DataItemDynamic def, Object... path) {
        Object v = resolve(path);
        return v instanceof JSONObject ? new DataItemDynamic((JSONObject) v) : def;
    }

    // ---- setters (a null value is written as JSON null)

    public void setString(String value, Object... path) {
        set(value, path);
    }

    public void setInteger(Integer value, Object... path) {
        set(value, path);
    }

    public void setLong(Long value, Object... path) {
        set(value, path);
    }

    /** Writes the date as text in the SimpleDateFormat pattern; a null date is written as null. */
    public void setDate(java.util.Date value, String format, Object... path) {
        set(value == null ? null : new java.text.SimpleDateFormat(format, java.util.Locale.ENGLISH).format(value), path);
    }

    public void setDouble(Double value, Object... path) {
        set(value, path);
    }

    public void setBoolean(Boolean value, Object... path) {
        set(value, path);
    }

    public void setJSONArray(JSONArray value, Object... path) {
        set(value, path);
    }

    public void setJSONObject(JSONObject value, Object... path) {
        set(value, path);
    }

    /** Writes the items' JSON as the array at path. */
    public void setDynamicArray(List<? extends DataResultDynamic> items, Object... path) {
        JSONArray array = new JSONArray();
        if (items != null) for (DataResultDynamic item : items) array.put(item.getBodyJson());
        set(array, path);
    }

    // ---- items

    /** The item's id: its index for "{index}", else the number (or text hash) under idField. */
    private static int itemId(JSONObject o, String idField, int index) {
        if (idField == null || INDEX.equals(idField)) return index;
        Object v = o.opt(idField);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                return v.hashCode();
            }
        }
        return index;
    }

    private static DataItemDynamic item(JSONObject o, String idField, String subtype, int index) {
        DataItemDynamic item = new DataItemDynamic(o);
        item.setId(itemId(o, idField, index));
        item.setSubtype(subtype);
        return item;
    }

    /** The objects of the array under arrayName as items with this subtype. */
    public ArrayList<DataItemDynamic> createList(String idField, String arrayName, String subtype) {
        ArrayList<DataItemDynamic> list = new ArrayList<>();
        JSONArray array = getArray(arrayName);
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            if (o instanceof JSONObject) list.add(item((JSONObject) o, idField, subtype, i));
        }
        return list;
    }

    /** The items of createList by their id. */
    public HashMap<Integer, DataItemDynamic> createMap(String idField, String arrayName, String subtype) {
        HashMap<Integer, DataItemDynamic> map = new HashMap<>();
        for (DataItemDynamic item : createList(idField, arrayName, subtype)) map.put(item.getId(), item);
        return map;
    }

    /** The object at path as an item. */
    public DataItemDynamic getItem(String idField, String subtype, Object... path) {
        Object v = resolve(path);
        return v instanceof JSONObject ? item((JSONObject) v, idField, subtype, 0) : null;
    }

    /**
     * The items of the array that path leads to. "{index}" in path marks the array and stands for
     * each of its indexes (the rest of path then goes into each element); a path without it takes
     * the array at its end. With copy the items have JSON of their own.
     */
    public ArrayList<DataItemDynamic> getItemsArray(String idField, String subtype, boolean copy, Object... path) {
        ArrayList<DataItemDynamic> list = new ArrayList<>();
        int at = Arrays.asList(path).indexOf(INDEX);
        Object[] before = at < 0 ? path : Arrays.copyOfRange(path, 0, at);
        Object[] after = at < 0 ? new Object[0] : Arrays.copyOfRange(path, at + 1, path.length);
        JSONArray array = getArray(before);
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            if (after.length > 0 && o instanceof JSONObject) o = new DataResultDynamic((JSONObject) o).resolve(after);
            if (!(o instanceof JSONObject)) continue;
            JSONObject obj = copy ? parse(o.toString()) : (JSONObject) o;
            list.add(item(obj, idField, subtype, i));
        }
        return list;
    }

    /** Calls back with each object of the array under name. */
    public void itterate(String name, ItemCallback callback) {
        JSONArray array = getArray(name);
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            if (o instanceof JSONObject) callback.onItem(item((JSONObject) o, "id", null, i));
        }
    }

    /** Calls back with each object of the array under name until the callback calls setBreak. */
    public void itterate(String name, ItemManagedCallback callback) {
        JSONArray array = getArray(name);
        if (array == null) return;
        Manager manager = new Manager();
        for (int i = 0; i < array.length() && !manager.isBreak; i++) {
            Object o = array.opt(i);
            if (o instanceof JSONObject) callback.onItem(item((JSONObject) o, "id", null, i), manager);
        }
    }

    /** The first object of the array under name that the filter accepts. */
    public DataItemDynamic searchItem(String name, ItemFilter filter) {
        return search(filter, name);
    }

    /** The first object of the array at name1, name2 that the filter accepts. */
    public DataItemDynamic searchItem(String name1, String name2, ItemFilter filter) {
        return search(filter, name1, name2);
    }

    /** The path of the array followed by the filter as the last value. */
    public DataItemDynamic searchItem(Object... pathAndFilter) {
        if (pathAndFilter.length == 0 || !(pathAndFilter[pathAndFilter.length - 1] instanceof ItemFilter)) return null;
        ItemFilter filter = (ItemFilter) pathAndFilter[pathAndFilter.length - 1];
        return search(filter, Arrays.copyOf(pathAndFilter, pathAndFilter.length - 1));
    }

    private DataItemDynamic search(ItemFilter filter, Object... path) {
        JSONArray array = getArray(path);
        if (array == null) return null;
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            if (!(o instanceof JSONObject)) continue;
            DataItemDynamic item = item((JSONObject) o, "id", null, i);
            if (filter.filter(item, i)) return item;
        }
        return null;
    }

    // ---- serialization: the JSON goes as its text

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        json = parse((String) in.readObject());
    }

    // ---- types

    public interface ItemCallback {
        void onItem(DataItemDynamic item);
    }

    /** The result is not used; manager.setBreak() ends the walk. */
    public interface ItemManagedCallback {
        boolean onItem(DataItemDynamic item, Manager manager);
    }

    /** Lets a walk over items end early. */
    public static class Manager {
        boolean isBreak;

        public void setBreak() {
            isBreak = true;
        }
    }

    public interface Finder {
        boolean isFind(DataItemDynamic obj, Manager manager);
    }

    public interface ItemFilter {
        boolean filter(DataItemDynamic item, int index);
    }

    public interface ItemPredicate extends ItemFilter {
    }

    public interface SearchFilter extends ItemFilter {
    }

    /**
     * A list row over a JSON object: its id, the subtype that picks its view, whether it is a
     * header, and its place in a grid (columns of its row, offsets around it). It implements none
     * of the row interfaces, so that Kotlin sees id and subtype as properties; IListRequest and
     * ListVisualizer read it directly.
     */
    public static class DataItemDynamic extends DataResultDynamic {
        private static final long serialVersionUID = 1L;

        private int id;
        private String subtype;
        private boolean isHeader;
        private int columnCount;
        private int itemOffset;
        private int itemBetweenOffset;
        private Boolean isChecked;

        public DataItemDynamic() {
            super();
        }

        public DataItemDynamic(JSONObject json) {
            super(json);
        }

        public static DataItemDynamic Create(int id, String subtype) {
            DataItemDynamic item = new DataItemDynamic();
            item.id = id;
            item.subtype = subtype;
            return item;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /** Changes whenever the content changes. */
        public int getModifyId() {
            return Arrays.hashCode(new Object[]{toString(), subtype, isHeader, columnCount, itemOffset, itemBetweenOffset, isChecked});
        }

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public boolean isHeader() {
            return isHeader;
        }

        public void setIsHeader(boolean isHeader) {
            this.isHeader = isHeader;
        }

        /** Columns of the grid row this item is in (0: not set). */
        public int getColumnCount() {
            return columnCount;
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        /** Space between this item and its neighbours in a grid (0: not set). */
        public int getItemBetweenOffset() {
            return itemBetweenOffset;
        }

        public void setItemBetweenOffset(int itemBetweenOffset) {
            this.itemBetweenOffset = itemBetweenOffset;
        }

        /** Space around the item in a grid list. */
        public int getItemOffset() {
            return itemOffset;
        }

        public void setItemOffset(int itemOffset) {
            this.itemOffset = itemOffset;
        }

        /** The row's check mark in lists that pick items; null: the row has none. */
        public Boolean getIsChecked() {
            return isChecked;
        }

        public void setIsChecked(Boolean isChecked) {
            this.isChecked = isChecked;
        }

        /** A copy with JSON of its own and the same id, subtype and offset. */
        public DataItemDynamic copy() {
            DataItemDynamic copy = new DataItemDynamic(parse(toString()));
            copy.id = id;
            copy.subtype = subtype;
            copy.isHeader = isHeader;
            copy.columnCount = columnCount;
            copy.itemOffset = itemOffset;
            copy.itemBetweenOffset = itemBetweenOffset;
            copy.isChecked = isChecked;
            return copy;
        }
    }
}
