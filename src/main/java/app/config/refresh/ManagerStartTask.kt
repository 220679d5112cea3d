package app.config.refresh

import android.content.Context

/**
 * The front-config refresh run in the background when the SDK manager starts.
 */
class ManagerStartTask(private val manager: SdkManager, private val context: Context) : Runnable {
    override fun run() {
        // run is called directly, so the update runs on this task's thread. The wrapped lambda
        // does nothing.
        ConfigUpdateTask(context, manager, UnitFunctionWrapper {}).run()
    }
}
