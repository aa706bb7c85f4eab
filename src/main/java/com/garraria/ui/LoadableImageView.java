package com.garraria.ui;

import android.view.View;

/**
 * An image target that loads its image by itself; the image loader hands the request over.
 */
public interface LoadableImageView {

    void loadImage(String uri, int maxSize, View.OnClickListener clickListener);
}
