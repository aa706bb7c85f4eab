package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

/**
 * Adding receipts ("cheques") that earn kicks.
 */
interface IKicksApi {
    /**
     * Adds a receipt by its QR data or by store and sum (see ArgsAddCheque).
     */
    val AddCheque: SimpleRequestDynamic

    /**
     * A store adds a receipt for a user (see ArgsAddChequeByStore).
     */
    val AddChequeByStore: SimpleRequestDynamic

    fun ArgsAddCheque(
        storeId: Int?,
        qrData: String?,
        confirmation: Int,
        sum: Double?,
        photos: List<DataResultDynamic>?,
        orderDate: String?,
        checkId: String?,
        post: DataResultDynamic?
    ): Array<Any?>

    fun ArgsAddChequeQR(
        qrData: String?,
        confirmation: Int,
        photos: List<DataResultDynamic>?,
        post: DataResultDynamic?
    ): Array<Any?>

    fun ArgsAddChequeSum(
        storeId: Int?,
        sum: Double?,
        confirmation: Int,
        photos: List<DataResultDynamic>?,
        orderDate: String?,
        checkId: String?,
        post: DataResultDynamic?
    ): Array<Any?>

    fun ArgsAddChequeByStore(
        storeId: Int,
        userId: Int,
        qrData: String?,
        confirmation: Int,
        sum: Double?,
        photos: List<DataResultDynamic>?
    ): Array<Any?>
}
