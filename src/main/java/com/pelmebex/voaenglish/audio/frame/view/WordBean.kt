package com.pelmebex.voaenglish.audio.frame.view

class WordBean(var word:String,var isShow:Boolean = true) {
    // In easy mode only words shorter than 5 or longer than 9 characters are shown
    fun check(isEasy:Boolean){
        // Lengths 5 through 9 are hidden, so "apple" is hidden and "cat" is shown.
        isShow = if (isEasy){
            5 > word.length || 9 < word.length
        }else{
            // Outside easy mode every word is hidden.
            false
        }

    }
}
