package com.pelmebex.voaenglish.audio.frame.model

/**
 * The header row of the player's list: the article's title and image.
 */
class AudioTitleImgInfo(var title: String, var img: String)
