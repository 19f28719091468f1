/*
 * Holds one answer string paired with a mutable flag marking it used.
 */
package com.sellatia.cpa.mvp.bean.quicknote

data class AnswerInfo(
    var answer:String,
    var used:Boolean)
