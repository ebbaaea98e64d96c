package com.tornetia.um.travel.request;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs requests in order on a background thread, then sends the handler one Message: arg1 the
 * task id (0 when none is given); what 1 when every request answered 2xx and its body parsed,
 * else 0 (the first failure stops the task); obj the ResponseEntry of a one-request task, or the
 * List of ResponseEntry in request order, or null on failure. No message arrives after cancel.
 */
public class RequestTask {

    /** The one HTTP client of the app's requests and image downloads. */
    public static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler;
    private final int id;
    private final RequestBase<?, ?>[] requests;
    private volatile boolean cancelled;
    private volatile Call call;

    public RequestTask(Handler handler, RequestBase<?, ?> request) {
        this(handler, 0, request);
    }

    public RequestTask(Handler handler, int id, RequestBase<?, ?> request) {
        this(handler, id, new RequestBase<?, ?>[]{request});
    }

    public RequestTask(Handler handler, int id, RequestBase<?, ?>[] requests) {
        this.handler = handler;
        this.id = id;
        this.requests = requests;
    }

    public void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<ResponseEntry<?>> entries = new ArrayList<>();
                try {
                    for (RequestBase<?, ?> request : requests) {
                        if (cancelled) {
                            return;
                        }
                        call = CLIENT.newCall(request.build());
                        try (Response response = call.execute()) {
                            if (!response.isSuccessful()) {
                                break;
                            }
                            entries.add(new ResponseEntry<Object>(request.parse(response.body().string()), response.headers()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Message msg = Message.obtain();
                msg.arg1 = id;
                if (entries.size() == requests.length) {
                    msg.what = 1;
                    msg.obj = requests.length == 1 ? entries.get(0) : entries;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            handler.dispatchMessage(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the given tasks (nulls are skipped): a running call is cancelled and no message is
     * delivered afterwards.
     */
    public static void cancel(RequestTask... tasks) {
        for (RequestTask task : tasks) {
            if (task != null) {
                task.cancelled = true;
                Call running = task.call;
                if (running != null) {
                    running.cancel();
                }
            }
        }
    }
}
