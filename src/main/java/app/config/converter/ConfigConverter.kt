package app.config.converter

/**
 * The untyped form of app.config.ConfigConverter, for converters of JSON arrays to lists.
 */
interface ConfigConverter : app.config.ConfigConverter<Any?, Any>
