/*
 * Holds the two sign-in counters carried in SignBean's data field.
 */
package com.pelmebex.voaenglish.manager

data class Data (
    val keepSignInTimes: Int,// 连续签到次数
    val totalSignInTimes: Int// 签到总次数

)
