/*
 * Tests DeauthorizationWorker in two ways. First it is scheduled through its execute entry point,
 * and the input that WorkManager stored is read back. Then the worker is run directly through
 * work, which builds WorkerParameters for a given attempt number and calls doWork on the same
 * thread. The stub server records which access and notification tokens were revoked or removed.
 * The failure test feeds a token the server does not know and counts the attempts until retry
 * turns into failure.
 */
package com.zenmebex.android.util

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.DefaultWorkerFactory
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.zenmebex.android.Application
import com.zenmebex.android.useSynchronousWorkManager
import com.zenmebex.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class DeauthorizationWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer.start()

    @Before
    fun setUp() = useSynchronousWorkManager(app)

    @After
    fun tearDown() = server.stop()

    /**
     * Stores both the access token and the notification token, so execute can copy each of them
     * into the worker's input.
     */
    private fun signIn(token: String) = app.getSharedPreferences("application", 0).edit()
        .putString(Application.SERVER_BASE_URL, server.baseUrl).putString("access_token", token)
        .putString("notification_token", "ann-push").commit()

    @Test
    fun signOutRemovesTheRegistrationAndRevokesTheToken() {
        signIn("ann-token")
        DeauthorizationWorker.execute(app)
        // Runs the pending main-looper tasks before WorkManager is queried for the scheduled work.
        shadowOf(Looper.getMainLooper()).idle()
        val info = WorkManager.getInstance(app).getWorkInfosByTag(DeauthorizationWorker::class.java.name).get().single()
        // The stored input is read from WorkManager's database by work id and then fed to work.
        val input = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!.input
        // The access token is stored already prefixed with Bearer, next to the notification token.
        assertEquals("Bearer ann-token ann-push", "${input.getString("authentication")} ${input.getString("notificationToken")}")
        assertEquals(Result.success(), work(input, 0))
        // One run revokes the access token and removes the notification registration on the
        // server.
        assertEquals("[ann-token] [ann-push]", "${server.revokedTokens} ${server.removedNotificationTokens}")
    }

    /** Runs the worker as WorkManager does, on the given attempt. */
    private fun work(input: Data, runAttemptCount: Int): Result {
        // Every task runs immediately on the calling thread, so doWork needs no background
        // executor.
        val tasks = WorkManagerTaskExecutor(Executor { it.run() })
        // runAttemptCount is the only part that differs between calls. The progress and foreground
        // updaters return futures that never complete.
        return DeauthorizationWorker(app, WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(),
            runAttemptCount, 0, tasks.serialTaskExecutor, EmptyCoroutineContext, tasks, DefaultWorkerFactory,
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })).doWork()
    }

    @Test
    fun serverErrorRetriesThenFailsAfterThreeAttempts() {
        signIn("ann-token")
        // An unknown bearer token makes the server answer with an error, and no notification token
        // is given.
        val input = Data.Builder().putString("authentication", "Bearer unknown")
            .putString("authenticationUri", app.appConfiguration.authenticationUri.toString()).build()
        // Attempts 0, 1 and 2 ask for a retry. Attempt 3, the fourth run, fails.
        assertEquals(listOf(Result.retry(), Result.retry(), Result.retry(), Result.failure()), (0..3).map { work(input, it) })
    }
}
