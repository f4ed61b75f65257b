package app.events

import com.lorlarix.osbot.event.TaskForegroundService

/** Members injection of TaskForegroundService's @Inject fields; app/di/HolderComponent implements it. */
interface EventServiceInjector {
    fun injectTaskForegroundService(service: TaskForegroundService)
}

/** The service component's entry point; nothing is read through it. */
interface EventServiceEntryPoint
