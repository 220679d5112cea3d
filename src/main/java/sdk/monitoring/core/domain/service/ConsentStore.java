package sdk.monitoring.core.domain.service;

/**
 * Keeps the user's data-collection consent.
 */
public interface ConsentStore {
    boolean hasConsent();

    void setConsent(boolean enabled);
}
