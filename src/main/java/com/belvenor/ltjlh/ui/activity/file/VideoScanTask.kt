/*
 * Scans on the IO dispatcher through activity.getData. Back on the calling context, it hides the
 * loading view and sends message 2 to the activity's handler.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.os.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoScanTask(private val activity: VideoActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            activity.getData()

        }
        // 执行完毕
        activity.hideLoading()
        val message = Message()
        message.what = 2
        activity.handler.sendMessage(message)

    }
}
