package com.garraria.updater;

import java.io.Serializable;

/** A request whose result is shown as a list. */
public abstract class RequestList<T extends Serializable> extends Request<T> implements IListRequest {

    public RequestList(Class<T> cls, String name) {
        super(cls, name);
    }
}
