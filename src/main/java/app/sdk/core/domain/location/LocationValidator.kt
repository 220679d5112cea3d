package app.sdk.core.domain.location

import app.sdk.core.domain.model.DeviceLocation
import app.sdk.core.domain.repository.ConfigRepository

/**
 * A fix is valid when it exists and is fresher than the back config's
 * LocationConfig.freshnessTimeInMillis; without a location config any fix is fresh enough.
 */
class LocationValidator(private val configRepository: ConfigRepository) {

    fun isValid(location: DeviceLocation?): Boolean {
        if (location == null) return false
        // With no config, extras, location block or freshness value there is no age limit, so any
        // non-null fix passes.
        val freshness = configRepository.getConfig()?.extras?.location?.freshnessTimeInMillis
            ?: return true
        // Example: freshness 60000 and a fix 45000 ms old gives true; a fix exactly 60000 ms old
        // still passes.
        return System.currentTimeMillis() - location.timeMillis <= freshness
    }
}
