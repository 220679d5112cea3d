/*
 * Creates config clients and HTTP clients, each a new instance built on the ConfigSource given to
 * the constructor.
 */
package e.d.b.d.providers;

import sdk.monitoring.core.domain.config.ClientFactory;
import network.config.ConfigClient;
import sdk.monitoring.core.domain.config.ConfigSource;
import network.config.HttpClient;

public final class ProviderFactory implements ClientFactory {
    public final ConfigSource source;

    public ProviderFactory(ConfigSource source) {
        this.source = source;
    }

    @Override // ClientFactory
    public ConfigClient createConfigClient() {
        // Each call returns a new ConfigClientImpl; nothing is cached here.
        return new ConfigClientImpl(this.source);
    }

    @Override // ClientFactory
    public HttpClient createHttpClient() {
        return new HttpClientImpl(this.source);
    }
}
