package com.session.core.interfaces;

import androidx.annotation.Nullable;

import com.session.core.api.SimpleRequestDynamic;

/**
 * CPA (partner store) links.
 */
public interface ICPAApi {
    /**
     * The tracked link to a partner store's landing page ("link").
     */
    SimpleRequestDynamic getCpaLink();

    Object[] argsCpaLink(int storeId, @Nullable String landing);
}
