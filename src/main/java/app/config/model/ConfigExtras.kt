package app.config.model

/**
 * The sections of a config's "config" object, as RootConfigMapper reads them. A section that is
 * absent or fails to parse is null; logging always has a level.
 */
data class ConfigExtras(
    val background: BackgroundConfig?,
    val tasks: List<ConfigEntry>?,
    val location: LocationConfig?,
    val udp: PacketConfig?,
    val speedTest: SpeedTestConfig?,
    val video: PlaybackConfig?,
    val logging: LoggingConfig,
    val sdkConfig: SdkConfig?
)
