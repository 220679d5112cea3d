package app.config.model

/**
 * Only metaId and configId are non-null; every other field may be absent.
 */
data class Config(
    val lastModifiedAt: String?,
    val metaId: Int,
    val configId: Int,
    val configHash: String?,
    val cohortId: String?,
    val measurementConfig: ConfigExtras?
) {
}
