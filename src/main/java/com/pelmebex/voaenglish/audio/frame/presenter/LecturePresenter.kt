/*
 * Holds a lecture URL and title. Reading either one before it is assigned throws.
 */
package com.pelmebex.voaenglish.audio.frame.presenter

import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.audio.frame.view.LectureView

class LecturePresenter :BasePresenter<LectureView>(){
    lateinit var lectureUrl :String
    lateinit var title :String
}
