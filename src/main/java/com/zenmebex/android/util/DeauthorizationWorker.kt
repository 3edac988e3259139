/*
 * Revokes a user's credentials in the background after logout. execute resets the notification
 * token and, once that task completes, enqueues one network-constrained worker with linear
 * backoff. The worker's input carries the authorization header, both endpoint URIs and the token,
 * if one was obtained. doWork first deletes the notification registration on a best-effort basis,
 * then deletes the authentication URI. Success ends the work, while a non-success response or an
 * IOException asks for a retry until the attempt limit is passed.
 */
package com.zenmebex.android.util

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenmebex.android.Application
import com.zenmebex.android.api.Endpoint
import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit

class DeauthorizationWorker(context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    /**
     * The header string is built in execute from the token type and access token, for example
     * "Bearer abc".
     */
    private val endpoint = Endpoint(inputData.getString("authentication"))

    private fun deleteNotificationToken() {
        // With no token the registration delete is skipped. An IOException is only logged, so
        // revocation still proceeds, and any response is closed.
        inputData.getString("notificationToken")?.let {
            try {
                endpoint.delete(
                    URI.create(inputData.getString("notificationUri")),
                    NotificationsHelper.RegistrationParams(it)
                )?.close()
            } catch (e: IOException) {
                Log.logException(e)
            }
        }
    }

    override fun doWork(): Result {
        // runAttemptCount starts at 0, so attempts 0, 1 and 2 run and the fourth returns failure.
        if (runAttemptCount > 2) {
            return Result.failure()
        }

        // This runs on every attempt, including retries, before the access token is deleted.
        deleteNotificationToken()

        try {
            val response =
                endpoint.delete(URI.create(inputData.getString("authenticationUri")), null)
            return if (response.isSuccessful) {
                Result.success()
            } else {
                Result.retry()
            }.also {
                // The response is closed after the result has been chosen, on both the success and
                // the retry path.
                response.close()
            }
        } catch (e: IOException) {
            Log.logException(e)
            return Result.retry()
        }
    }

    companion object {

        fun execute(application: Application) {
            val notificationTokenTask = NotificationsHelper.reset(application)

            val identification = application.identification

            // Only the first character is changed, so "bearer" becomes "Bearer".
            val tokenType = identification.tokenType.replaceFirstChar { it.titlecaseChar() }

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val data = Data.Builder()
                .putString("notificationUri", application.appConfiguration.notificationRegistrationUri.toString())
                .putString("authentication", "$tokenType ${identification.accessToken}")
                .putString("authenticationUri", application.appConfiguration.authenticationUri.toString())

            // Work is queued only once the token reset finishes, so the worker receives the
            // notification token; if that task failed, the worker gets none and still revokes the
            // access token.
            notificationTokenTask.addOnCompleteListener {
                val work = OneTimeWorkRequest
                    .Builder(DeauthorizationWorker::class.java)
                    .setConstraints(constraints)
                    .setInputData(data
                        .putString("notificationToken", if (it.isSuccessful) it.result else null)
                        .build()
                        )
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.SECONDS)
                    .build()
                WorkManager.getInstance(application).enqueue(work)
            }
        }
    }
}
