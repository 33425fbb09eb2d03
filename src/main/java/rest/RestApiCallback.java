package rest;

/**
 * Result of one REST call. onSuccess gets the parsed body; onError an answer of the server that
 * is not a success (its code and message); onFailure a call that got no answer (its message).
 */
public interface RestApiCallback<T> {
    void onSuccess(T data);

    void onError(String errorCode, String errorMessage);

    void onFailure(String errorMessage);
}
