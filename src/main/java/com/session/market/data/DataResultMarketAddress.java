package com.session.market.data;

import com.garraria.updater.DataResultDynamic;
import com.garraria.updater.ResponceData;

/**
 * The buyer's delivery choice as the app keeps it (RequestMarketAddress): pick-up at the store, or
 * the address the server holds; and, for the order being made, the delivery option and the
 * account it is made for.
 */
public class DataResultMarketAddress extends ResponceData {
    private static final long serialVersionUID = 1L;

    /** Pick-up at the store instead of delivery to an address. */
    public boolean inOffice;

    /** The address as the server holds it ("id", "country", "city", ...); null while there is none. */
    public DataResultDynamic.DataItemDynamic serverData;

    /** The account the order is made for, when it is not the user's own. */
    public DataResultDynamic buyerAccount;

    /** The delivery option picked for the order. */
    public DataResultDynamic.DataItemDynamic deliveryMethod;
}
