/*
 * Passes a Request callback's outcome to a list of script strings. Both onError and onSuccess set
 * "isOk" and "response" in the shared objects map, then run the same scripts. The scripts can tell
 * the two outcomes apart by isOk.
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ToastHelper
import com.garraria.updater.Request
import java.io.Serializable
import java.util.HashMap

class InvokedRequestCallback(
    val list: List<String>,
    val objects: HashMap<String, Any?>
): Request.Callback<Serializable> {
    override fun onError(response: Request.RequestResponse<Serializable>?) {
        try {
            // onError never writes "data", so a value left there by an earlier onSuccess is still
            // visible to the scripts.
            objects["isOk"] = false
            objects["response"] = response
            for(script in list){
                if(!InvokeHelper.invokeScript(script, objects))
                    break
            }
        }catch (ex: Exception){
            Logger.send("ErrorScripts", ex, "InvokedRequestCallback onError\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedRequestCallback onError")
            }
        }
    }

    override fun onSuccess(response: Request.RequestResponse<Serializable>?) {
        try {
            objects["isOk"] = true
            objects["response"] = response
            // This is null when the response itself is null, because of the safe call.
            objects["data"] = response?.data
            for(script in list){
                if(!InvokeHelper.invokeScript(script, objects))
                    break
            }
        }catch (ex: Exception){
            Logger.send("ErrorScripts", ex, "InvokedRequestCallback onSuccess\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedRequestCallback onSuccess")
            }
        }
    }

}
