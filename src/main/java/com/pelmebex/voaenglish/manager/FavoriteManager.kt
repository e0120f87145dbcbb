/*
 * Keeps one process-wide list of favorite VoaInfo items. The list is loaded from FavoriteModel
 * when the singleton is created and written back after each add or remove. isChanged starts true
 * and is set again after every write, so readers can tell when to refresh.
 */
package com.pelmebex.voaenglish.manager

import com.pelmebex.voaenglish.model.FavoriteModel
import com.valtalia.net.model.VoaInfo

class FavoriteManager private constructor() {

    private object FavoriteManagerHolder {
        val holder = FavoriteManager()
    }

    companion object {
        /**
         * The holder object creates the singleton on first access to instance.
         */
        val instance = FavoriteManagerHolder.holder
    }

    private val mModel = FavoriteModel()

    val infos: ArrayList<VoaInfo> = ArrayList()

    var isChanged = true

    init {
        val info = mModel.getVoaInfos()
        if (info != null) {
            infos.addAll(info)
        }
    }

    @Synchronized
    fun isFavorited(info: VoaInfo?): Boolean {
        return infos.contains(info)
    }

    @Synchronized
    fun addFavorited(info: VoaInfo) {
        // Matching uses equals. A duplicate is ignored without saving or setting the flag.
        if (!infos.contains(info)) {
            infos.add(info)
            mModel.setVoaInfo(infos)
            isChanged = true
        }
    }

    @Synchronized
    fun removeFavorited(info: VoaInfo) {
        // Saves and sets the flag even when the item was not in the list.
        infos.remove(info)
        mModel.setVoaInfo(infos)
        isChanged = true
    }
}
