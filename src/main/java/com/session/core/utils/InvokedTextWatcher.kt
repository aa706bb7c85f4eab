/*
 * Connects a TextWatcher to a list of script strings. beforeTextChanged and onTextChanged only
 * record the text under "beforetext" and "text". afterTextChanged stores "aftertext" and then runs
 * the scripts, so they can read all three values for one edit.
 */
package com.session.core.utils

import android.text.Editable
import android.text.TextWatcher
import java.util.HashMap

class InvokedTextWatcher(
    val list: List<String>,
    val objects: HashMap<String, Any?>
): TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        objects["aftertext"] = s
        for(script in list){
            if(!InvokeHelper.invokeScript(script, objects))
                break
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        objects["beforetext"] = s
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        objects["text"] = s
    }
}
