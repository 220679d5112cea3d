package app.config;

/**
 * Two-way mapper between a config section's JSON form (A) and its model (B). Implementations
 * override one pair of methods: serialize/deserialize or toJson/fromJson; each default passes on
 * to the other pair, so callers may use either pair.
 */
public interface ConfigConverter<A, B> {

    /**
     * Implementations must override one pair; overriding neither makes these defaults call each
     * other without end, ending in StackOverflowError.
     */
    default A serialize(B objectToSerialize) {
        return toJson(objectToSerialize);
    }

    default B deserialize(A json) {
        return fromJson(json);
    }

    default A toJson(B objectToSerialize) {
        return serialize(objectToSerialize);
    }

    default B fromJson(A json) {
        return deserialize(json);
    }
}
