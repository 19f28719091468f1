/*
 * Wraps a label and an integer type as a ListSelectBottomDialog item whose content string is the
 * label.
 */
package com.sellatia.cpa.mvp.bean.study

import com.sellatia.cpa.util.dialog.ListSelectBottomDialog

class TypeItem(var str: String, var type: Int) : ListSelectBottomDialog.Item() {

    override fun getContentString():String {
        return str
    }
}
