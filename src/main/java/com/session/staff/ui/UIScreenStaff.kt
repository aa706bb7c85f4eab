/*
 * Shows the company staff list, opens edit or add screens by in-app URL, and tints each employee
 * with its role colour. Roles arrive from a separate request into a shared map. Until then, list
 * items pass through unchanged; when the roles arrive, the adapter reloads so the list function
 * runs again with colours.
 */
package com.session.staff.ui

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.components.setRequest
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

@Keep
public class UIScreenStaff(context: Context) : BaseScreen(context) {
    
    public companion object {
        /**
         * Runs once when the class is loaded, registering the employee item view for the staff
         * request before any instance binds that list.
         */
        init {
            ListVisualizer.Register(getApi().companyApi.getStaff.name, ::UIItemEmployee)
        }
    }
    
    private val listView = getUIRecycle()
    /**
     * The id is a literal rather than a generated resource id, so the ResourceType check is
     * suppressed.
     */
    @SuppressLint("ResourceType")
    private val buttonAddEmployee = getUIButton().apply { id = 1 }
    private var data: Map<Int, DataResultDynamic.DataItemDynamic>? = null
    
    init {
        // Copies each employee's role color from the loaded roles map.
        listView.setCustomGetListFunction { r: IListRequest, args: Array<Any> ->
            r.getList(*args).also {
                val d = data ?: return@also
                it.forEach {
                    val data = it as? DataResultDynamic.DataItemDynamic ?: return@forEach
                    val roleId = data.getInteger(null, "business_company_role", "id")
                    // A role id that is not in the map passes a null colour to setString.
                    data.setString(d[roleId]?.getString(null, "color"), "business_company_role", "color")
                }
            }
        }
        // Items that are not dynamic items, or that have no id, are ignored; an item with id 42
        // opens /staff/edit/42.
        listView.setOnItemClick { _, _, item ->
            Urls.runAnyUrl(context, "/staff/edit/${(item as? DataResultDynamic.DataItemDynamic)?.id?.toInt() ?: return@setOnItemClick}")
        }
        buttonAddEmployee.text = getStr("add_employee")
        buttonAddEmployee.click {
            Urls.runAnyUrl(context, "/staff/add")
        }
        setRequest(getApi().companyApi.roles, Request.EmptyArgs) {
            data = it.createMap("id", "items", null)
            listView.reloadAdapter()
        }.setShowCacheUntilProgress(true)
        listView.setData(getApi().companyApi.getStaff)
    }
    
    override fun getTitle(): CharSequence? {
        return getStr("business_menu_staff_icon_title")
    }
    
    override fun getInAppUrl(): String {
        return "/staff"
    }
}
