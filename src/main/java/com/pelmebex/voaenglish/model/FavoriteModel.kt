/*
 * Saves a list of VoaInfo as one Gson JSON string in shared preferences under "voaInfos", and
 * reads it back by parsing it as a VoaInfoList.
 */
package com.pelmebex.voaenglish.model

import com.google.gson.Gson
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.application.VoaApplication
import com.pelmebex.voaenglish.audio.frame.model.VoaInfoList
import com.valtalia.net.model.VoaInfo

class FavoriteModel {
    fun getVoaInfos(): Collection<VoaInfo> {
        val json = SharedPreferencesHelper
            .getInstance(VoaApplication.getAppContext()).getValue("voaInfos")
        // A missing or empty stored string gives an empty list, so nothing is parsed.
        return if (!json.isNullOrEmpty()) {
            Gson().fromJson(json, VoaInfoList::class.java)
        } else {
            listOf()
        }
    }

    fun setVoaInfo(infos: ArrayList<VoaInfo>) {
        SharedPreferencesHelper
            .getInstance(VoaApplication.getAppContext())
            .setValue("voaInfos", Gson().toJson(infos))
    }
}
