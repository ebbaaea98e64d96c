package com.tornetia.um.travel.request;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * A GET whose body is plain text, run with execute() on the calling thread.
 */
public class TextRequest extends RequestBase<String, TextRequest> {

    public TextRequest(String url) {
        super(HttpUrl.get(url));
    }

    /**
     * Runs the request on the calling thread and returns the body; throws IOException when the
     * call fails or the answer is not 2xx.
     */
    public String execute() throws IOException {
        try (Response response = RequestTask.CLIENT.newCall(build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        }
    }

    @Override
    protected String parse(String body) {
        return body;
    }
}
