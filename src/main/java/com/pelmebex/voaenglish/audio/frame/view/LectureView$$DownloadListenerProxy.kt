/*
 * Relays Aria download-task events to a LectureView: setListener stores the view, and the fail,
 * complete and running callbacks are then passed to its matching methods.
 */
package com.pelmebex.voaenglish.audio.frame.view

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

// Aria looks this listener up by the name "<class>$$DownloadListenerProxy"
class `LectureView$$DownloadListenerProxy` : AptNormalTaskListener<DownloadTask>() {

    private lateinit var obj: LectureView

    override fun setListener(obj: Any) {
        // Must run before any callback, or reading the lateinit field throws.
        this.obj = obj as LectureView
    }

    override fun onTaskFail(task: DownloadTask?, e: Exception?) {
        obj.onTaskFail(task)
    }

    override fun onTaskComplete(task: DownloadTask?) {
        obj.onTaskComplete(task)
    }

    override fun onTaskRunning(task: DownloadTask?) {
        obj.running(task)
    }
}
