/*
 * Wraps any Throwable from a request so that callbacks receive a single error type that still
 * exposes the cause. getMessage reports the wrapped error's message.
 */
package com.zendafen.saphira.musicplayer.network;

public class NetworkError extends Throwable {
    public static final String DEFAULT_ERROR_MESSAGE = "Something went wrong! Please try again.";
    public static final String TOO_MANY_REQUESTS = "Too many requests recently. Please try again later";

    private final Throwable error;

    public NetworkError(Throwable error) {
        super(error);
        this.error = error;
    }

    @Override
    public String getMessage() {
        return error.getMessage();
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Equality follows the wrapped error. Since Throwable keeps identity equality, two wrappers
     * are equal only when they hold the same instance or both hold null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkError that = (NetworkError) o;

        return error != null ? error.equals(that.error) : that.error == null;
    }

    @Override
    public int hashCode() {
        return error != null ? error.hashCode() : 0;
    }
}
