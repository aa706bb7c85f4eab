package com.session.core.api

/**
 * A list without paging: one answer holds the whole list (the defaults of IListColbaser).
 */
class SimpleListColbaser : IListColbaser()
