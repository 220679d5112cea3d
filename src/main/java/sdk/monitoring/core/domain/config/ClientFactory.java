package sdk.monitoring.core.domain.config;

import network.config.ConfigClient;
import network.config.HttpClient;

/**
 * Creates the clients that talk to the config and results servers.
 */
public interface ClientFactory {
    ConfigClient createConfigClient();

    HttpClient createHttpClient();
}
