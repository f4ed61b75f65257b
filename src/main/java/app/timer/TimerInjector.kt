package app.timer

import com.lorlarix.osbot.OSbotApplication

/** Members injection of the application's @Inject fields; app/di/AppComponent implements it. */
interface TimerInjector {
    fun injectOSbotApplication(app: OSbotApplication)
}
