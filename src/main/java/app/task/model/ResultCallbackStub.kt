/*
 * A Binder callback stub that fans each result event out to a copy-on-write list of
 * ResultListeners. Updates are filtered: a repeat of the last forwarded value is dropped, as is
 * any change within 50 ms of the last forwarded one. onReset clears both checks, so the next
 * update always passes. Adding, removing and each dispatch hold the list's monitor, so a listener
 * added during a dispatch only sees later events.
 */
package app.task.model

import android.os.RemoteException
import app.sdk.core.engine.data.ConfigTimer
import vendor.platform.sdk.config.result.ResultValue
import vendor.platform.sdk.config.result.ValueListener
import vendor.platform.sdk.data.service.ResultCallback
import vendor.platform.sdk.data.service.ResultListener
import java.util.concurrent.CopyOnWriteArrayList

class ResultCallbackStub(private val timer: ConfigTimer) : ResultCallback.Stub(),
    ValueListener<ResultValue> {
    private val listeners = CopyOnWriteArrayList<ResultListener>()
    /**
     * Time and text of the last forwarded update; they are zero and empty until the first one.
     */
    private var lastUpdateMillis: Long = 0
    private var lastValue: String = ""

    override fun onValue(taskCase: String?, taskKey: String?, value: ResultValue?) {
        synchronized(listeners) {
            for (listener in listeners) {
                if (listener == null) {
                    continue
                }
                // A null value reaches listeners as an empty string.
                val valueOrEmpty = value?.text() ?: ""
                listener.onChanged(taskCase, taskKey, valueOrEmpty)
            }
        }
    }

    override fun onUpdate(taskCase: String, taskKey: String, update: ResultValue) {
        val value = update.text()
        // The check is against the last forwarded value, not the last received one. For example, A
        // arrives at 0 ms and is forwarded; B at 20 ms is dropped; B at 60 ms is forwarded.
        if (value == lastValue) {
            return
        }

        // Updates arriving within 50 ms of the last forwarded one are dropped
        val updateAllowed = System.currentTimeMillis() >= lastUpdateMillis + 50

        if (updateAllowed) {
            lastUpdateMillis = System.currentTimeMillis()
            lastValue = value
            synchronized(listeners) {
                for (listener in listeners) {
                    listener?.onUpdated(taskCase, taskKey, value)
                }
            }
        }
    }

    override fun onLookup(subKey: String, value: ResultValue) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onValue(value.code(), value.text())
            }
        }
    }

    override fun onResult(taskCase: String?, taskKey: String?, value: String?) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onResult(taskCase, taskKey, value)
            }
        }
    }

    @Throws(RemoteException::class)
    override fun onReset(taskCase: String) {
        lastUpdateMillis = 0L
        lastValue = ""
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onReset(taskCase)
            }
        }
    }

    fun containsListener(listener: ResultListener?): Boolean {
        synchronized(listeners) {
            return listeners.contains(listener)
        }
    }

    override fun addListener(listener: ResultListener?) {
        synchronized(listeners) {
            // Null and duplicate listeners are ignored; re-entering the monitor in
            // containsListener works because JVM monitors are reentrant.
            if (listener != null && !containsListener(listener)) {
                listeners.add(listener)
            }
        }
    }

    override fun removeListener(listener: ResultListener?) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }
}
