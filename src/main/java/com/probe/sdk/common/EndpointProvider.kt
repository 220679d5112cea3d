package com.probe.sdk.common

/**
 * Source of the SDK's server endpoints. The endpoints come from the stored client secret, so this
 * role has no members of its own.
 */
interface EndpointProvider
