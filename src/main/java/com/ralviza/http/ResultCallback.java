/*
 * A two-way callback that delivers either a request's typed result or an error string.
 */
package com.ralviza.http;

/**
 * Gets the outcome of an HttpRequest on the thread that ran it: the parsed answer (or the
 * downloaded File), or a description of what went wrong.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(String error);
}
