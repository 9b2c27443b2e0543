/*
 * A two-way callback: onSuccess takes a T result, onError an E error.
 */
package listener;

/**
 * The answer of a load: its result, or the error that ended it.
 */
public interface ResultCallback<T, E> {
    void onSuccess(T result);

    void onError(E error);
}
