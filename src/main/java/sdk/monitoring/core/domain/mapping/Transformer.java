package sdk.monitoring.core.domain.mapping;

/**
 * Maps one value to another.
 */
public interface Transformer<A, B> {
    B transform(A a);
}
