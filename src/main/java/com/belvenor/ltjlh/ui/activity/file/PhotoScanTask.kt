/*
 * Runs PhotoActivity.getData on the IO dispatcher and suspends until it finishes, then back in the
 * caller's context hides the loading view and sends a message with what = 2 to the activity's
 * handler.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.os.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotoScanTask(private val activity: PhotoActivity) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { activity.getData() }
        activity.hideLoading()
        val message = Message()
        message.what = 2
        activity.handler.sendMessage(message)
    }
}
