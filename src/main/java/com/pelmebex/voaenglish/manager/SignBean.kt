/*
 * Wraps a Data payload with an integer status and an optional message.
 */
package com.pelmebex.voaenglish.manager

data class SignBean (
    val data:Data,
    val status:Int,
    val message:String =""
)
