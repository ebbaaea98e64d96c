package com.tornetia.um.travel.request;

import okhttp3.Headers;

/**
 * One answered request: its parsed body and the response headers.
 */
public class ResponseEntry<T> {

    private final T responseBody;
    private final Headers headers;

    public ResponseEntry(T responseBody, Headers headers) {
        this.responseBody = responseBody;
        this.headers = headers;
    }

    public T getResponseBody() {
        return responseBody;
    }

    public Headers getHeaders() {
        return headers;
    }
}
