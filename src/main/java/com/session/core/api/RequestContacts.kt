package com.session.core.api

import com.session.core.CoreConst
import com.session.core.utils.Contacts
import com.garraria.updater.EMethod
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the phone book of the device, so the server can tell which contacts use the platform.
 */
class RequestContacts : RequestDynamic("RequestContacts") {
    init {
        setArrayName("items", true)
    }

    override fun getCacheType(): Int = CACHE_SINGLE

    override fun getUrl(vararg args: Any?): String = CoreConst.Domain() + "users/contacts"

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Post

    override fun getContainer(vararg args: Any?): Any? {
        val contacts = JSONArray()
        for (contact in Contacts.Load()) {
            contacts.put(JSONObject()
                .put("id", contact.id)
                .put("name", contact.name)
                .put("phone", contact.phone)
                .put("email", contact.email)
                .put("birthDate", contact.birthDate))
        }
        return JSONObject().put("contacts", contacts)
    }
}
