package app.sdk.core.domain.repository;

/** Finds the device's public IP address. */
public interface PublicIpProvider {
   /** The address, or null when it cannot be found. */
   String getPublicIp();
}
