package com.garraria.updater;

/** HTTP method of a request; name().toUpperCase() is the verb. */
public enum EMethod {
    Get,
    Post,
    Put,
    Delete
}
