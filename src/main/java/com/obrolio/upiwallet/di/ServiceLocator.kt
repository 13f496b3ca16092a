/*
 * Holds the app's process-wide services. Only init assigns the lateinit members, so it must run
 * before any of them is read; reading one earlier throws UninitializedPropertyAccessException.
 * appScope and parserRegistry need no init. The repository and the reconciler share the one
 * database that init receives.
 */
package com.obrolio.upiwallet.di

import android.content.Context
import androidx.room.Room
import com.obrolio.upiwallet.data.AppDatabase
import com.obrolio.upiwallet.data.AppDatabase_Impl
import com.obrolio.upiwallet.data.LocationSettings
import com.obrolio.upiwallet.data.TransactionRepository
import com.obrolio.upiwallet.domain.Reconciler
import com.obrolio.upiwallet.parse.ParserRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Process-wide singletons, set up by [init] when the app process starts. */
object ServiceLocator {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    lateinit var db: AppDatabase
        private set
    lateinit var repository: TransactionRepository
        private set
    lateinit var reconciler: Reconciler
        private set
    lateinit var locationSettings: LocationSettings
        private set
    /**
     * Built when the object first loads, not in init.
     */
    val parserRegistry: ParserRegistry = ParserRegistry.default()

    /** Builds every member over [database] (the app's file database unless one is handed in). */
    fun init(
        context: Context,
        database: AppDatabase = Room.databaseBuilder<AppDatabase>(
            context.applicationContext, "upiwallet.db", factory = { AppDatabase_Impl() },
        ).build(),
    ) {
        // The services keep the application context rather than whatever shorter-lived context the
        // caller passed in.
        val app = context.applicationContext
        db = database
        repository = TransactionRepository(database)
        locationSettings = LocationSettings(app)
        reconciler = Reconciler(app, database)
    }
}
