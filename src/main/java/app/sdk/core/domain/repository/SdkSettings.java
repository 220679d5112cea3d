package app.sdk.core.domain.repository;

/**
 * The SDK's on/off switches as the tasks and requests see them.
 */
public interface SdkSettings {
    /** The task SDK is enabled (uploads and tasks may run). */
    boolean isEnabled();

    /** The user's consent to data collection. */
    boolean isConsentGiven();

    /** Location may be read and sent: the permission is granted and a provider is on. */
    boolean isLocationEnabled();
}
