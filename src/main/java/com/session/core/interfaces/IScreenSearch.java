package com.session.core.interfaces;

import android.os.Handler;

import androidx.annotation.Nullable;

/**
 * A page of the search screen that searches by the query typed there. A Java interface: the
 * pages override the getter as a method, the search screen reads it as a property.
 */
public interface IScreenSearch {
    @Nullable
    String getSearchFieldPlacehoder();

    /**
     * A new query; [isFirst] for the first one of the page, [needReplace] to replace the shown
     * results at once.
     */
    void setSearchQuery(Handler handler, @Nullable String query, boolean isFirst, boolean needReplace);
}
