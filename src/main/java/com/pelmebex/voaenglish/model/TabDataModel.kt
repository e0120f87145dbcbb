/*
 * Stores a list of strings as a JSON array in shared preferences under "TabData", and reads it
 * back through Gson.
 */
package com.pelmebex.voaenglish.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication

class TabDataModel {


    fun getStrings(): Collection<String>? {
        val json = SharedPreferencesHelper
            .getInstance(VoaApplication.getAppContext()).getValue("TabData")
        // There are three outcomes: no stored value gives an empty list, malformed JSON is logged
        // and gives null, and anything else gives the parsed list. Callers must handle the null
        // case.
        return if (json != null) {
            // The TypeToken keeps the generic element type, so Gson builds a list of strings
            // rather than untyped values.
            val listType = object : TypeToken<ArrayList<String>>() {}.type
            try {
                Gson().fromJson<Collection<String>>(json, listType)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        } else {
            listOf()
        }
    }

    fun setString(infos: ArrayList<String>) {
        SharedPreferencesHelper
            .getInstance(VoaApplication.getAppContext()).setValue("TabData", Gson().toJson(infos))
    }
}
