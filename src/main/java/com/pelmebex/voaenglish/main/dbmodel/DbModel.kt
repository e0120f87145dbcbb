/*
 * Sends VOA list reads, deletes and inserts to one of two DbUtil record sets, choosing the set by
 * comparing the key with the presenter's VOAM and VOAS constants.
 */
package com.pelmebex.voaenglish.main.dbmodel

import android.content.Context
import com.pelmebex.voaenglish.main.frame.presenter.VoaSpecialEnglishListPresenter
import com.valtalia.database.utils.DbUtil

class DbModel {
    fun getVoaInfos(context: Context, key: String) : List<String> {
        val list = arrayListOf<String>()
        // A key matching neither constant returns an empty list.
        if (key == VoaSpecialEnglishListPresenter.VOAM) {
            DbUtil.getVoaInfos(context).forEach {
                // Keeps only each record's jsonData string, in the order DbUtil returns the
                // records.
                list.add(it.jsonData)
            }
        } else if (key == VoaSpecialEnglishListPresenter.VOAS) {
            DbUtil.getVoaNormalInfos(context).forEach {
                list.add(it.jsonData)
            }
        }
        return  list
    }

    fun delVoaInfos(context: Context, key: String) {
        // An unmatched key deletes nothing.
        if (key == VoaSpecialEnglishListPresenter.VOAM) {
            DbUtil.delVoaInfos(context)
        } else if (key == VoaSpecialEnglishListPresenter.VOAS) {
            DbUtil.delVoaNormalInfos(context)
        }
    }

    fun insertVoaInfo(context: Context, key:String, json: String) {
        // An unmatched key drops the json without storing it.
        if (key == VoaSpecialEnglishListPresenter.VOAM) {
            DbUtil.insertVoaInfo(context, json)
        } else if (key == VoaSpecialEnglishListPresenter.VOAS) {
            DbUtil.insertVoaNormalInfo(context, json)
        }
    }
}
