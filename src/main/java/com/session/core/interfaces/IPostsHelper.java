package com.session.core.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Nullable;

import com.session.core.api.RequestDynamic;
import com.session.core.data.DataPosts;
import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.Request;

/**
 * The posts module: feeds, the post editor and community settings. A Java interface: its
 * implementer overrides the getters as methods while callers read them as properties.
 */
public interface IPostsHelper {
    Request<DataPosts> getPostsByUser();

    Request<DataPosts> getPostsByInterval();

    /**
     * The post editor in [mode]; [id] is the post (or its owner) when editing.
     */
    View createPostsEditScreen(Context context, int mode, @Nullable Integer id);

    /**
     * Registers the post list items with the list visualizer.
     */
    void registerPostItemView();

    RequestDynamic getCommunitySettingsRequest();

    /**
     * Drops the user's posts from the feeds shown under [view].
     */
    void removePostsByUser(int userId, View view);

    /**
     * The receipt image of an order.
     */
    Bitmap getCheckBitmap(DataResultDynamic order);

    /**
     * Loads the main feed in advance.
     */
    void requestPosts();
}
