/*
 * Runs a list of script strings on each recycler item click. It first writes the clicked view, its
 * index and its item into the shared objects map under "view", "index" and "item".
 */
package com.session.core.utils

import android.view.View
import com.garraria.Logger
import com.garraria.ToastHelper
import com.garraria.recycle.UIArrayRecycle
import java.util.HashMap

class InvokedOnItemClick(
    val list: List<String>,
    val objects: HashMap<String, Any?>
): UIArrayRecycle.OnItemClickListener {
    override fun onClick(itemView: View?, index: Int, item: Any?) {
        try {
            // All three keys are set before any script runs and are not removed afterwards, so
            // they keep the last click's values until the next one.
            objects["view"] = itemView
            objects["index"] = index
            objects["item"] = item
            for(script in list){
                if(!InvokeHelper.invokeScript(script, objects))
                    break
            }
        }catch (ex: Exception){
            Logger.send("ErrorScripts", ex, "InvokedOnItemClick\n$objects")
            if(objects["debug"] == true){
                ToastHelper.show("script error\n${ex.message}\nInvokedOnItemClick")
            }
        }
    }
}
