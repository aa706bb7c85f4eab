package com.garraria.updater;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The members of {@link IListRequest} that a list view calls on its request. Declared in Java so
 * that Kotlin requests may override them with either Any or Any? arguments.
 */
public interface IListRequestBase {

    /** The rows of the list for these arguments, made from the cached data. */
    ArrayList<?> getList(Object... args);

    /** Whether a further page can be loaded (with getDownUpdateArgs). */
    default boolean hasMore(Object... args) {
        return false;
    }

    /** The arguments that reload the list from its start. */
    default Object[] getUpdateArgs(Object... args) {
        return args;
    }

    /** The arguments that load the next page. */
    default Object[] getDownUpdateArgs(Object... args) {
        return args;
    }

    String getName();

    int Send(Object... args);

    int getToken(Object... args);

    boolean hasOKEvent(int eventId);

    boolean hasErrorEvent(int eventId);

    boolean hasRequest(Object... args);

    boolean hasCache(Object... args);

    boolean hasMemoryCacheData(Object... args);

    Serializable getCacheData(Object... args);
}
