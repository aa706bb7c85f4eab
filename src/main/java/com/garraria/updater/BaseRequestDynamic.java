package com.garraria.updater;

import android.content.Context;
import android.view.View;

import com.garraria.setting.SettingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A request whose result is a {@link DataResultDynamic}: the address, method and body come from
 * getUrl, getMethod and getContainer; the list rows are the objects of the array named by
 * setArrayName, as items whose subtype is the request's name (the name their views are
 * registered under in ListVisualizer).
 */
public abstract class BaseRequestDynamic extends RequestList<DataResultDynamic> {

    /** Optional parts a request may add by implementing this interface. */
    public interface Hooks {
        /** The view of a row of this request's list. */
        ListVisualizer.DataView<DataResultDynamic.DataItemDynamic> createItemView(Context context);

        /** Called once for each new storage of the request's cache. */
        void setupStorage(SettingHelper.Storage<DataResultDynamic> storage, Object... args);
    }

    /** Key of the array that holds the rows. */
    protected String arrayName;
    /** Whether the whole answer is put under arrayName (for APIs that answer with a bare array). */
    protected boolean isArrayWrapped;

    public BaseRequestDynamic() {
        this(null);
    }

    public BaseRequestDynamic(String name) {
        super(DataResultDynamic.class, name);
        if (this instanceof Hooks) {
            final Hooks hooks = (Hooks) this;
            ListVisualizer.Register(getName(), context -> (View) hooks.createItemView(context));
        }
    }

    public abstract String getUrl(Object... args);

    public abstract EMethod getMethod(Object... args);

    /** The body: text, a JSONObject, a JsonBuilder, a RequestUtil.MultipartMap, or null. */
    public abstract Object getContainer(Object... args);

    /** Maps the text of a successful answer before it is parsed. */
    public String getWholeBody(String str) {
        if (isArrayWrapped && arrayName != null && str != null && !str.trim().isEmpty()) {
            String text = str.trim();
            try {
                Object value = text.startsWith("[") ? new JSONArray(text) : null;
                if (value != null) return new JSONObject().put(arrayName, value).toString();
            } catch (Exception ignored) {
                // text that is not JSON is left for the parse to reject
            }
        }
        return str;
    }

    /** Names the array of rows; with wrap the whole answer is put under that name. */
    public void setArrayName(String name, boolean wrap) {
        this.arrayName = name;
        this.isArrayWrapped = wrap;
    }

    public String getArrayname() {
        return arrayName;
    }

    /** Key of the rows' id. */
    public String getIdFieldName() {
        return "id";
    }

    @Override
    public ArrayList<?> getList(Object... args) {
        return createList(getIdFieldName(), args);
    }

    /** The rows of the cached data for args: one item per object of the array, by idField. */
    public ArrayList<Object> createList(String idField, Object... args) {
        ArrayList<Object> list = new ArrayList<>();
        DataResultDynamic data = getCacheData(args);
        if (data != null && arrayName != null) list.addAll(data.createList(idField, arrayName, getName()));
        return list;
    }

    /** The rows of the cached data for args, with the id read at idPath and the given subtype. */
    public ArrayList<Object> createListByIdPath(String[] idPath, String subtype, Object[] args) {
        ArrayList<Object> list = new ArrayList<>();
        DataResultDynamic data = getCacheData(args);
        if (data == null || arrayName == null) return list;
        for (DataResultDynamic.DataItemDynamic item : data.createList(null, arrayName, subtype)) {
            item.setId(item.getInteger(item.getId(), (Object[]) idPath));
            list.add(item);
        }
        return list;
    }

    @Override
    protected void onStorageCreated(SettingHelper.Storage<DataResultDynamic> storage, Object... args) {
        if (this instanceof Hooks) ((Hooks) this).setupStorage(storage, args);
    }
}
