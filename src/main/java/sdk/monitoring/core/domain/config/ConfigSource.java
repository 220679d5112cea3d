package sdk.monitoring.core.domain.config;

/**
 * The settings shared by the config and HTTP clients that ProviderFactory builds.
 */
public interface ConfigSource {
}
