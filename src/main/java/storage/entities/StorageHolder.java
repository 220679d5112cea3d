/*
 * Wraps one ExceptionLogger, set once at construction, in the config field.
 */
package storage.entities;

import app.logging.ExceptionLogger;

public final class StorageHolder {
   public final ExceptionLogger config;

   public StorageHolder(ExceptionLogger config) {
      this.config = config;
   }
}
