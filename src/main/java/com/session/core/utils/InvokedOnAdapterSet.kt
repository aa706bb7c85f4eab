/*
 * Runs a list of script strings each time the recycler's OnSetListener fires, after putting the
 * new list in the shared objects map under "list".
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ToastHelper
import com.garraria.recycle.UIArrayRecycle
import java.util.HashMap

class InvokedOnAdapterSet(
    val l: List<String>,
    val objects: HashMap<String, Any?>
): UIArrayRecycle.OnSetListener {
    override fun onSet(list: List<*>) {
        try {
            // The key is overwritten on each onSet and stays in the map afterwards, so it holds
            // the most recently set list until the next call.
            objects["list"] = list
            for(script in l){
                if(!InvokeHelper.invokeScript(script, objects))
                    break
            }
        }catch (ex: Exception){
            Logger.send("ErrorScripts", ex, "InvokedOnAdapterSet\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedOnAdapterSet")
            }
        }
    }

}
