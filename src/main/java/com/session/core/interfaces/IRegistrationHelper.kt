package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

/**
 * Business registration: the loyalty settings of a new store and the agreements to sign.
 */
interface IRegistrationHelper {
    /**
     * The agreements of a company (args: company id), each with its "signed" flag.
     */
    val agreementRequest: SimpleRequestDynamic

    /**
     * The screen that signs [agreement]; [onSigned] runs after it is signed.
     */
    fun createScreenAgreementSign(context: Context, agreement: DataResultDynamic.DataItemDynamic, onSigned: () -> Unit): View

    /**
     * The loyalty settings screen of the new store; [onComplete] runs when they are saved.
     */
    fun createLoyaltySettings(context: Context, storeId: Int, storeName: String?, onComplete: () -> Unit): View
}
