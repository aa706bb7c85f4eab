/*
 * Defines two authorized POST requests that add a cheque, plus helpers that pack caller values
 * into argument arrays for them. Each request is a SimpleRequestDynamic whose JSON body and path
 * hold positional placeholders %0, %1 and so on. Each Args function returns an array whose index N
 * lines up with placeholder %N. The QR and sum variants both go through ArgsAddCheque and fill the
 * fields they do not use with null. Each request object is built on first access and then reused.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.IKicksApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

class KicksApi : IKicksApi {
    /**
     * There are no path placeholders, so pathArgumentsCount is 0 and all eight values, %0 through
     * %7, go into the body.
     */
    override val AddCheque: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestAddCheque",
            apiMethodName = "kicks/addCheque",
            isAuthorize = true,
            method = EMethod.Post,
            contentTemplate = json()
                .set("store_id", "%0")
                .set("qr_data", "%1")
                .set("confirmation", "%2")
                .set("sum", "%3")
                .set("photos", "%4")
                .set("order_date", "%5")
                .set("check_id", "%6")
                .set("post", "%7"),
            timeout = 60000,
            pathArgumentsCount = 0
        )
    }
    /**
     * Here %0 sits in the path, so pathArgumentsCount is 1 and the body starts at %1; a store id
     * of 5 gives the path kicks/5/addCheque.
     */
    override val AddChequeByStore: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestAddChequeByStore",
            apiMethodName = "kicks/%0/addCheque",
            isAuthorize = true,
            method = EMethod.Post,
            contentTemplate = json()
                .set("user_id", "%1")
                .set("qr_data", "%2")
                .set("confirmation", "%3")
                .set("sum", "%4")
                .set("photos", "%5"),
            timeout = 60000,
            pathArgumentsCount = 1
        )
    }


    /**
     * The parameter order must match the AddCheque body template, from storeId as %0 (store_id)
     * through post as %7 (post).
     */
    override fun ArgsAddCheque(
        storeId: Int?,
        qrData: String?,
        confirmation: Int,
        sum: Double?,
        photos: List<DataResultDynamic>?,
        orderDate: String?,
        checkId: String?,
        post: DataResultDynamic?
    ): Array<Any?> = arrayOf(
        storeId, qrData, confirmation, sum, photos,
        orderDate, checkId, post
    )


    override fun ArgsAddChequeQR(
        qrData: String?,
        confirmation: Int,
        photos: List<DataResultDynamic>?,
        post: DataResultDynamic?
    ): Array<Any?> = ArgsAddCheque(null, qrData, confirmation, null, photos, null, null, post)


    override fun ArgsAddChequeSum(
        storeId: Int?,
        sum: Double?,
        confirmation: Int,
        photos: List<DataResultDynamic>?,
        orderDate: String?,
        checkId: String?,
        post: DataResultDynamic?
    ): Array<Any?> = ArgsAddCheque(storeId, null, confirmation, sum, photos, orderDate, checkId, post)


    /**
     * storeId comes first because it fills the path placeholder %0; userId then becomes %1
     * (user_id) in the body.
     */
    override fun ArgsAddChequeByStore(
        storeId: Int,
        userId: Int,
        qrData: String?,
        confirmation: Int,
        sum: Double?,
        photos: List<DataResultDynamic>?
    ): Array<Any?> = arrayOf(
        storeId, userId, qrData, confirmation, sum, photos
    )
}
