/*
 * Runs a list of script strings against the shared objects map whenever the Runnable runs, adding
 * no keys of its own.
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ToastHelper
import java.util.HashMap

class InvokedRunnable(
    val list: List<String>,
    val objects: HashMap<String, Any?>
): Runnable {
    override fun run() {
        try {
            for(script in list){
                if(!InvokeHelper.invokeScript(script, objects))
                    break
            }
        }catch (ex: Exception){
            Logger.send("ErrorScripts", ex, "InvokedRunnable\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedRunnable")
            }
        }
    }
}
