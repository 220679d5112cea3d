package app.sdk.core.domain.model;

/** One location fix of the device. timeMillis is the fix's wall-clock time. */
public final class DeviceLocation {
   public final double latitude;
   public final double longitude;
   public final float accuracy;
   /**
    * Wall-clock milliseconds; LocationValidator subtracts it from System.currentTimeMillis to get
    * the fix's age.
    */
   public final long timeMillis;
   public final String provider;

   /**
    * Stores every value as given, with no range check on coordinates or accuracy.
    */
   public DeviceLocation(double latitude, double longitude, float accuracy, long timeMillis, String provider) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.accuracy = accuracy;
      this.timeMillis = timeMillis;
      this.provider = provider;
   }

   @Override
   public String toString() {
      return "DeviceLocation(latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy
            + ", timeMillis=" + timeMillis + ", provider=" + provider + ")";
   }
}
