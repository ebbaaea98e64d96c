/*
 * RequestTask runs this GET and hands the 2xx body text to parse. A body that is not a JSON object
 * throws there and fails the task.
 */
package com.tornetia.um.travel.request;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * A GET whose body is a JSON object.
 */
public class JSONObjectRequest extends RequestBase<JSONObject, JSONObjectRequest> {

    public JSONObjectRequest(String url) {
        this(HttpUrl.get(url));
    }

    public JSONObjectRequest(HttpUrl url) {
        super(url);
    }

    /**
     * The URLType argument is not used; the request is built as with the HttpUrl constructor.
     */
    public JSONObjectRequest(HttpUrl url, URLType type) {
        super(url);
    }

    @Override
    protected JSONObject parse(String body) throws Exception {
        return new JSONObject(body);
    }
}
