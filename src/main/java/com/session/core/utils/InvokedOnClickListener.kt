/*
 * Runs a list of script strings against the shared objects map on each click. The clicked View is
 * not put into the map.
 */
package com.session.core.utils

import android.view.View
import com.garraria.Logger
import com.garraria.ToastHelper
import java.util.HashMap

class InvokedOnClickListener(
    val list: List<String>,
    val objects: HashMap<String, Any?>
) : View.OnClickListener{
    override fun onClick(v: View?) {
        try {
            for(script in list){
                if(!InvokeHelper.invokeScript(script, objects))
                    break
            }
        }catch (ex: Exception){
            // The toast appears only when "debug" is exactly Boolean true; a truthy string or
            // number does not count.
            Logger.send("ErrorScripts", ex, "InvokedOnClickListener\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedOnClickListener")
            }
        }
    }
}
