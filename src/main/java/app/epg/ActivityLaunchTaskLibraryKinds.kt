package app.epg

import jobs.JobProcessor
import jobs.JobRunner
import jobspec.JobSpecs
import logging.JobLogger
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Second declaration of [ActivityLaunchTask] holding the library kind R8 merged into it (kind 24:
 * WorkManager's greedy scheduler finishing a delayed job under the processor lock, then telling its
 * execution listeners). It reaches internal members of WorkManager, which runs this step itself; no
 * app code creates this kind. ActivityLaunchTask.kt (the app kinds) is the copy the build compiles.
 */
class ActivityLaunchTask(@JvmField val target: Any?, @JvmField val extra: Any?, @JvmField val payload: Any?, @JvmField val taskId: Int) : Runnable {

    private fun onScheduledJobExecuted() {
        val processor = target as JobProcessor
        val future = extra as Future<Boolean>
        val scheduledJob = payload as JobRunner

        // Starts at true, so an interrupted or failed future is reported to the listeners as a job
        // to reschedule.
        var rescheduleJob = true
        try {
            rescheduleJob = future.get()
        } catch (e: InterruptedException) {
            // Ignore
        } catch (e: ExecutionException) {
            // Ignore
        }
        // Removing the job and notifying listeners happen under processor.lock. A concurrent
        // replacement of the running job therefore cannot interleave between the identity check
        // and the removal.
        synchronized(processor.lock) {
            val schedulerJobId = JobSpecs.generationIdOf(scheduledJob.spec)
            val workSpecId = schedulerJobId.workId
            // Unschedule only if it's not been replaced.
            if (processor.getRunningJob(workSpecId) === scheduledJob) {
                processor.removeRunningJob(workSpecId)
            }
            JobLogger.get().debug(JobProcessor.TAG, JobProcessor::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + rescheduleJob)
            for (listener in processor.executionListeners) {
                listener.onExecuted(schedulerJobId, rescheduleJob)
            }
        }
    }

    override fun run() {
        when (taskId) {
            24 -> {
                onScheduledJobExecuted()
                return
            }
        }
    }
}
