package com.pelmebex.voaenglish.audio.ui.service;

import com.valtalia.net.model.VoaInfo;

/** What ProcessManager asks of the player: AudioPlayService. */
public interface PlayerOperateListener {
    /** Moves to position (ms) and plays. */
    void seekTo(long position);

    void stopPlay();

    /** Plays another article and tells callBack about it (setNewInfo). */
    void playNewInfo(AudioPlayService.AudioCallBack callBack, VoaInfo info);
}
