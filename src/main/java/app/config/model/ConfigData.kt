package app.config.model

/**
 * metaId, configId and configHash are always present (RootConfigMapper requires them); the other
 * header fields may be absent.
 */
data class ConfigData(
    val lastModifiedAt: String?,
    val metaId: Int,
    val configId: Int,
    val configHash: String,
    val cohortId: String?,
    val extras: ConfigExtras
) {
}
