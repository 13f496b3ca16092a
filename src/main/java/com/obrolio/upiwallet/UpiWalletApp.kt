/*
 * Starts the app process: onCreate initializes ServiceLocator and then enqueues the periodic
 * reconcile sweep, while the overridden workManagerConfiguration gives WorkManager a default
 * configuration.
 */
package com.obrolio.upiwallet

import android.app.Application
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.work.ReconcileWorker
import java.util.concurrent.TimeUnit

/** Sets up the ServiceLocator and the periodic background sweep when the process starts. */
class UpiWalletApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        ServiceLocator.init(this)
        // KEEP leaves an existing sweep with this unique name in place, so restarting the process
        // does not reset its 15-minute schedule.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            ReconcileWorker.UNIQUE_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ReconcileWorker>(15, TimeUnit.MINUTES).build(),
        )
    }
}
