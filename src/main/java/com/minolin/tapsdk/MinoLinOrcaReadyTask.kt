package com.minolin.tapsdk

import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class MinoLinOrcaReadyTask(
    private val job: Ref.ObjectRef<Job>,
    private val jobName: String,
    private val orcaReadyTask: () -> Unit
) {

    suspend fun run() {
        try {
            MinoLin.waitUntilOrcaCanRespond()
            LogUtils.internal("TRLog", "job: [${job.element}] -> $jobName waited for orca. orcaCanRespond: ${MinoLin.orcaCanRespond}")
            // Runs the task only if orca can respond after the wait; otherwise it is skipped
            // without reporting an error.
            if (MinoLin.orcaCanRespond) {
                orcaReadyTask()
            }
            LogUtils.internal("TRLog", "job: [${job.element}] -> $jobName completed. orcaCanRespond: ${MinoLin.orcaCanRespond}")
        } catch (ex: Throwable) {
            RemoteEventLogger.postEvent(
                4,
                "sdk",
                "MinoLin.executeOrcaReadyTask",
                "job: [$jobName] exception. sdkState: [${MinoLin.sdkStateHolder.state}]",
                ex
            )
        }
        // the job is done (or failed), drop it from the pending job cache
        synchronized(MinoLin) {
            MinoLin.jobMap.remove(jobName)
            LogUtils.internal("TRLog", "job:[${job.element}] -> $jobName removed from cache. orcaCanRespond: ${MinoLin.orcaCanRespond}")
        }
    }
}
