/*
 * Reports an outcome either as a typed result or as an error text.
 */
package callback;

/**
 * The answer of a dialog, an ad or an install: its result, or an error text.
 */
public interface OutcomeCallback<T> {
    void onResult(T result);

    void onError(String message);
}
