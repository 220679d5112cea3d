/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package storage.defaults;

public final class StorageDefaults {}
