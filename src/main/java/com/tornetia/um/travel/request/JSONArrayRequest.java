/*
 * RequestTask runs this GET and passes the 2xx body text to parse. A body that is not a JSON array
 * throws there and fails the task.
 */
package com.tornetia.um.travel.request;

import okhttp3.HttpUrl;

import org.json.JSONArray;

/**
 * A GET whose body is a JSON array.
 */
public class JSONArrayRequest extends RequestBase<JSONArray, JSONArrayRequest> {

    public JSONArrayRequest(String url) {
        this(HttpUrl.get(url));
    }

    public JSONArrayRequest(HttpUrl url) {
        super(url);
    }

    @Override
    protected JSONArray parse(String body) throws Exception {
        return new JSONArray(body);
    }
}
