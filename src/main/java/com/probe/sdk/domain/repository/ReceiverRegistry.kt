package com.probe.sdk.domain.repository

import e.d.b.d.receivers.ReceiverType

/**
 * The receiver types registered now. ReceiverManager locks on it around every change.
 */
class ReceiverRegistry {
    /**
     * A set, so each type is held at most once; repeated adds or removes change nothing.
     */
    private val registered = HashSet<ReceiverType>()

    fun isRegistered(type: ReceiverType): Boolean = registered.contains(type)

    fun add(type: ReceiverType) {
        registered.add(type)
    }

    fun remove(type: ReceiverType) {
        registered.remove(type)
    }
}
