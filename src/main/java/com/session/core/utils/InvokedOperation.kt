/*
 * Turns a list of script strings into a callable operation. run puts its arguments in the shared
 * map as "arg0", "arg1" and so on, runs the scripts, puts back the previous argument values, and
 * returns whatever the scripts stored under "return".
 */
package com.session.core.utils

import com.garraria.Logger
import com.garraria.ToastHelper
import java.util.HashMap

class InvokedOperation(
    val list: List<String>,
    val objects: HashMap<String, Any?>
){
    fun run(vararg args: Any): Any? {
        try {
            // A key that was absent before is recorded as null, so after the restore it is present
            // with a null value rather than removed.
            val old = HashMap<String, Any?>()
            args.forEachIndexed { index, it ->
                val key = "arg$index"
                old[key] = objects[key]
                objects[key] = it
            }

            try {
                for (script in list) {
                    if (!InvokeHelper.invokeScript(script, objects))
                        break
                }
            } finally {
                // restore the values the arguments replaced
                args.forEachIndexed { index, _ ->
                    val key = "arg$index"
                    // The restore runs whether or not a script threw.
                    objects[key] = old[key]
                }
            }

        }catch (ex: Exception){
            Logger.send("ErrorScripts", ex, "InvokedOperation\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedOperation")
            }
        }
        // Reading "return" also clears it, so one call's result does not reach the next. If a
        // script sets return to 5, run returns 5 and leaves null behind. This runs even after a
        // caught exception.
        return objects["return"]?.also { objects["return"] = null }
    }
}
