/*
 * Receives one request's outcome: either a parsed body or the error.
 */
package com.obtavan.auction.net;

public abstract class ResultCallback<T> {
    public abstract void onSuccess (T t);

    public abstract void onError (Throwable t);
}
