/*
 * Runs a list of script strings when an ICallbackResult completes, after storing the result in the
 * shared objects map under "result". An exception stops the remaining scripts. It is logged with
 * the map's contents and shown as a toast only when objects["debug"] is true.
 */
package com.session.core.utils

import com.session.core.dialog.ICallbackResult
import com.garraria.Logger
import com.garraria.ToastHelper
import java.util.HashMap

class InvokedCallbackResult(
    val list: List<String>,
    val objects: HashMap<String, Any?>
):ICallbackResult<Any>{
    override fun onComplete(result: Any) {
        try {
            objects["result"] = result
            // scripts run in order until one returns false
            for(script in list){
                if(!InvokeHelper.invokeScript(script, objects))
                    break
            }
        }catch (ex: Exception){
            Logger.send("ErrorScripts", ex, "InvokedCallbackResult\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedCallbackResult")
            }
        }
    }

}
