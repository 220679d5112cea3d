package app.consent;

/**
 * Base of a consent use case: holds the callback told once the use case's work has ended.
 */
public abstract class ConsentUseCase {
    /**
     * When null, nobody is told; ConsentTask checks for it.
     */
    public ConsentUseCase.Callback callback;

    public interface Callback {
        void onComplete();
    }
}
