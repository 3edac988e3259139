package com.zenmebex.android

import androidx.work.Configuration
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor

/** WorkManager running each piece of work at once on the calling thread, fresh for each test. */
fun useSynchronousWorkManager(app: Application) = WorkManagerImpl.setDelegate(
    TestWorkManagerImpl(app, Configuration.Builder().setExecutor { it.run() }.build(), WorkManagerTaskExecutor { it.run() }))
