package app.speedtest.test

import android.content.Context

interface SpeedTestManager {
    /**
     * Bind to the speedtest service.
     */
    fun bind(context: Context)

    /**
     * Set a listener to observe the current status of a speedtest
     */
    fun setListener(listener: Listener)

    /**
     * Stops the speedtest service.
     */
    fun stop(context: Context)

    /**
     * Start a speedtest.
     *
     * Use [setListener] to receive results.
     */
    fun start(): Boolean

    /**
     * Marker type. The controller casts it to SpeedTestResultListener before each delivery.
     */
    interface Listener
}
