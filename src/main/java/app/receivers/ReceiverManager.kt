/*
 * Registers and unregisters broadcast receivers on the application context, either as a fixed list
 * given at construction or one at a time by trigger. A trigger's type is mapped to a receiver
 * type. The registry records which types are active, and the cache holds the live receiver for
 * each type so that a later unregister can find it. Every public method locks on the registry, so
 * calls from different threads do not interleave.
 */
package app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import vendor.platform.sdk.di.Features
import e.d.b.d.receivers.IntentFilterProvider
import e.d.b.d.receivers.ReceiverFactory
import e.d.b.d.receivertypes.ReceiverTypeMapper
import app.config.callback.Trigger
import sdk.monitoring.core.domain.service.ReceiverCache
import com.probe.sdk.domain.repository.ReceiverRegistry

class ReceiverManager(
    private val context: Context,
    private val receiverFactory: ReceiverFactory,
    private val registry: ReceiverRegistry,
    private val receiverCache: ReceiverCache,
    private val receiverResolver: ReceiverTypeMapper,
    private val registrations: List<ReceiverEntry>
) {
    /**
     * The default priority of -1 is below the gate threshold used in registerAll, so such entries
     * are registered unconditionally.
     */
    class ReceiverEntry(val receiver: BroadcastReceiver, val priority: Int = -1)

    fun registerAll() {
        synchronized(registry) {
            for (entry in registrations) {
                // Entries with a priority of 23 or more are only registered while the gate is enabled
                if (entry.priority >= 23) {
                    if (Features.RECEIVER_GATE.current().isEnabled()) {
                        registerReceiver(entry.receiver)
                    }
                } else {
                    registerReceiver(entry.receiver)
                }
            }
        }
    }

    fun unregisterAll() {
        synchronized(registry) {
            for (entry in registrations) {
                unregisterReceiver(entry.receiver)
            }
        }
    }

    fun unregister(trigger: Trigger) {
        synchronized(registry) {
            val type = receiverResolver.transform(trigger.triggerType)

            if (type == null || !registry.isRegistered(type)) return

            // A type can be in the registry without a cached receiver. In that case only a warning
            // is logged, and the type is still removed from the registry below.
            receiverCache.get(type)?.let {
                receiverCache.remove(type)
                unregisterReceiver(it)
            } ?: logW("Receiver type for ${trigger.triggerType} not registered")

            registry.remove(type)
        }
    }

    fun register(trigger: Trigger) {
        synchronized(registry) {
            val type = receiverResolver.transform(trigger.triggerType)

            logI("Try to register $type")

            if (type == null) return

            // used stays true when the cache already holds a receiver for the type. That receiver
            // is taken as already registered with the context and is not registered again.
            var used = true
            val receiver = receiverCache.get(type) ?: receiverFactory.create(type).also {
                used = false
            }

            if (!registry.isRegistered(type)) {
                registry.add(type)
            }

            if (!used) {
                receiverCache.store(type, receiver)
                registerReceiver(receiver)
            }
        }
    }

    private fun unregisterReceiver(receiver: BroadcastReceiver) {
        val name = receiver::class.java.name
        logAnywhere("try to unregister $name")
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so a
            // repeated unregister only logs an error.
            context.applicationContext.unregisterReceiver(receiver)
            logAnywhere("$name unregister")
        } catch (e: IllegalArgumentException) {
            logE("context.applicationContext.unregisterReceiver($name) => $e")
        }
    }

    private fun registerReceiver(receiver: BroadcastReceiver) {
        val name = receiver::class.java.name
        logAnywhere("try to register $name")

        // The receiver must implement IntentFilterProvider, because a failed cast throws
        // ClassCastException, which the catch below does not handle.
        val filterProvider = receiver as IntentFilterProvider
        try {
            context.applicationContext.registerReceiver(receiver, filterProvider.createIntentFilter())
        } catch (e: IllegalArgumentException) {
            logE("context.applicationContext.registerReceiver($name) => $e")
        }
    }
}
