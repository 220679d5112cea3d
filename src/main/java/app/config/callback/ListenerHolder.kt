package app.config.callback

import vendor.platform.sdk.data.trigger.Trigger

/**
 * Holds at most one listener; assigning a new one replaces the previous one, and null clears it.
 */
class ListenerHolder {
    var listener: Listener? = null

    interface Listener {
        fun onEvent(trigger: Trigger?)
    }
}
