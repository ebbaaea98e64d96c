package com.tornetia.um.travel.request;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET request whose body is parsed to T; R is the concrete request type, so addHeader
 * calls chain on it.
 */
public abstract class RequestBase<T, R extends RequestBase<T, R>> {

    /**
     * What kind of server the url points at. The CIMISS API is asked for JSON (dataFormat=json),
     * so both kinds are sent and read the same way.
     */
    public enum URLType {
        DEFAULT, CIMISS_TEXT
    }

    protected final HttpUrl url;
    private final Headers.Builder headers = new Headers.Builder();

    protected RequestBase(HttpUrl url) {
        this.url = url;
    }

    /**
     * Adds a request header and returns this request.
     */
    @SuppressWarnings("unchecked")
    public R addHeader(String name, String value) {
        headers.add(name, value);
        return (R) this;
    }

    Request build() {
        return new Request.Builder().url(url).headers(headers.build()).get().build();
    }

    /**
     * The response body text parsed to T.
     */
    protected abstract T parse(String body) throws Exception;
}
