/*
 * Holds one optional listener that receives a possibly null Trigger.
 */
package app.config.callback

import app.trigger.Trigger

class ListenerHolder {
    @JvmField
    var listener: Listener? = null

    interface Listener {
        fun onEvent(trigger: Trigger?)
    }
}
