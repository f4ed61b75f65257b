/*
 * Prepares process-wide services at start-up: the dependency container, background restores, the
 * account manager, a notification channel, CKManager and a daily archive job. component is built
 * lazily and serves both generatedComponent and MainActivity's ViewModel factory; onCreate injects
 * this object's fields from it before any of them is read. Restore jobs run in appScope on the IO
 * dispatcher, and under SupervisorJob one failing does not cancel the other. onTerminate
 * unregisters the account change receiver.
 */
package com.lorlarix.osbot

import app.agent2.AccountRepository
import agent.AgentManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.util.Log
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import cloud.CloudKitCallback
import com.lorlarix.osbot.memory.MemoryArchiveWorker
import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.common.utils.CKManagerConfig
import com.xiaomi.cloudkit.common.utils.ConflictStrategy
import com.xiaomi.cloudkit.common.utils.NetworkStrategy
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import app.di.AppComponent
import app.di.CloudKitEventListener
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.subagent.SubAgentManager
import app.timer.TimerScheduler

@HiltAndroidApp
class OSbotApplication : Application(), GeneratedComponentManager<Any>, Configuration.Provider {
    /** The app's container; EntryPointAccessors.fromApplication reaches it through generatedComponent(). */
    val component by lazy { AppComponent(ApplicationContextModule(this)) }

    override fun generatedComponent(): Any = component

    /** Lets WorkManager.getInstance(this) initialise WorkManager on demand. */
    override val workManagerConfiguration get() = Configuration.Builder().build()

    /**
     * These injected fields are lateinit, so reading one before the injection in onCreate throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var accountViewModel: TimerScheduler

    @Inject
    lateinit var accountRepository: AccountRepository

    @Inject
    lateinit var callSettingsViewModel: AgentManager

    @Inject
    lateinit var subAgentManager: SubAgentManager

    /**
     * Never cancelled, so its jobs live as long as the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Must run before any of the injected fields below are used.
        component.injectOSbotApplication(this)
        // Both launches run concurrently on IO; onCreate continues without waiting for them.
        appScope.launch { accountViewModel.restorePendingTimers() }
        appScope.launch { callSettingsViewModel.initialize() }
        XiaomiAccountManager.setup(accountRepository.context, true)
        Log.i("AccountRepository", "XiaomiAccountManager setup complete (system account mode)")
        val repository = accountRepository
        // The refresh runs in the repository's own scope rather than appScope.
        repository.scope.launch { repository.refreshAccount() }
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        // Created only when no channel with this id exists, so an installed app keeps its existing
        // channel as it is.
        if (notificationManager.getNotificationChannel("super_island") == null) {
            val name = getString(R.string.island_channel_name)
            // High importance lets this channel's notifications appear as heads-up alerts.
            val notificationChannel = NotificationChannel("super_island", name, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = getString(R.string.island_channel_description)
            notificationChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val config = CKManagerConfig.builder()
            .setNetworkStrategy(NetworkStrategy.ALL_NETWORK)
            .setConflictStrategy(ConflictStrategy.CLOUD_FIRST)
            .build()
        // Initialised with the configuration built just above, after the channel and account
        // set-up.
        CKManager.init(baseContext, config, CloudKitCallback(), CloudKitEventListener())
        // Archive memories once a day, only while the battery is not low.
        val workRequest = PeriodicWorkRequestBuilder<MemoryArchiveWorker>(1, TimeUnit.DAYS)
            .setConstraints(Constraints.Builder().setRequiresBatteryNotLow(true).build())
            .build()
        // KEEP leaves an already scheduled "memory_archive" job alone, so calling this on every
        // launch does not restart its one-day period.
        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork("memory_archive", ExistingPeriodicWorkPolicy.KEEP, workRequest)
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices.
     */
    override fun onTerminate() {
        super.onTerminate()
        val repository = accountRepository
        try {
            repository.context.unregisterReceiver(repository.accountChangeReceiver)
        } catch (e: IllegalArgumentException) {
            // The receiver was not registered.
        }
    }
}
