/*
 * Flushes pending push content in the background for the key given in the input data. A missing
 * key fails outright, while a false flush result or any exception schedules a retry.
 */
package expo.modules.txtednotifications

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class PushContentWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = try {
        val key = inputData.getString("key") ?: return Result.failure()
        if (PushInbox.flush(applicationContext, key) { isStopped }) Result.success() else Result.retry()
    } catch (e: Exception) {
        Result.retry()
    }
}
