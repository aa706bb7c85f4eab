/*
 * Holds the settings of one tab, and computes its hash from every field except the creator lambda.
 */
package com.session.core.data

import android.content.Context
import android.view.View

import com.garraria.FormHashCalculator

class DataTab {
    var text:String? = null
    var icon:Any? = null
    var url:String? = null
    var creator:((Context) -> View)? = null
    var storageCounterId:Int? = null
    var counterKeys:Array<String>? = null
    var counterOffsetX:Int = 0
    var enabled:Boolean = true

    override fun hashCode(): Int {
        return FormHashCalculator.Get(text, icon, storageCounterId, counterKeys, counterOffsetX, url, enabled)
    }
}
