/*
 * Turns a Builder's settings into one OkHttp Request at construction, enqueues it on a shared
 * client, and routes every outcome to the ResponseCallback through deliver. deliver runs on the
 * main thread and drops work once cancel has been called. Text replies go through parse, which may
 * post the token-expired code to EventBus and then converts the body by the callback's response
 * type. Download replies are streamed by save into a file, and its path is the result. Each
 * builder method creates and starts the request at once, so the returned object serves only for
 * cancel.
 */
package com.ralrolin.httputils.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * One HTTP call on OkHttp. GET sends the params as a query, POST, PUT and DELETE as a form body.
 * The callback hears everything on the main thread; a reply whose code is 11011 (token expired)
 * is also posted to EventBus as that Integer.
 */
public class DownloadRequest {

    /**
     * Compared against a top-level int field named code in a JSON reply.
     */
    public static final int CODE_TOKEN_EXPIRED = 11011;

    /**
     * One client for all requests, so they share its dispatcher and connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    /**
     * Carries work from OkHttp's worker threads to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Builder builder;
    private final ResponseCallback callback;
    private final Request request;
    private Call call;
    /**
     * volatile because cancel runs on one thread while save and the guarded runnables read the
     * flag on others.
     */
    private volatile boolean canceled;

    private DownloadRequest(Builder builder, String method, ResponseCallback callback) {
        this.builder = builder;
        this.callback = callback;
        // Tag precedence is the builder's tag, else the callback's tag field, else none. For
        // example, tag(null) with callback.tag set to an activity tags the request with that
        // activity.
        Request.Builder rb = new Request.Builder()
                .tag(builder.tag != null ? builder.tag : (callback != null ? callback.tag : null));
        if ("GET".equals(method)) {
            // Params become query parameters, and entries with null values are left out, so {a=1,
            // b=null} on /x gives /x?a=1.
            HttpUrl.Builder url = HttpUrl.parse(builder.url).newBuilder();
            if (builder.params != null) {
                for (Map.Entry<String, String> e : builder.params.entrySet()) {
                    if (e.getValue() != null) {
                        url.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
            }
            rb.url(url.build());
        } else {
            // Non-GET methods always carry a form body, empty when there are no params.
            FormEncodingBuilder form = new FormEncodingBuilder();
            if (builder.params != null) {
                for (Map.Entry<String, String> e : builder.params.entrySet()) {
                    if (e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
            }
            rb.url(builder.url).method(method, form.build());
        }
        this.request = rb.build();
    }

    /**
     * Stops the call; the callback hears nothing more of it.
     */
    public void cancel() {
        // The flag is set before the call is cancelled, so results already posted to the main
        // looper are dropped by deliver's guard even if OkHttp has finished.
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    private DownloadRequest execute(final boolean toFile) {
        // When execute runs on the main thread, onBefore fires before the call is enqueued. From
        // another thread it is posted, and its order relative to the reply is left to the looper.
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
            }
        });
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx code becomes an exception, so it reaches onError through the catch
                    // below, with the status and URL in the message.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + request.urlString());
                    }
                    // Conversion and file writing run on OkHttp's thread; only the finished result
                    // crosses to the main thread.
                    final Object result = toFile ? save(response) : parse(response.body().string());
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                            callback.onAfter(request);
                        }
                    });
                } catch (Exception e) {
                    // Parse, Gson and IO failures, and the Canceled exception from save, all end
                    // in onError then onAfter, still subject to deliver's cancel guard.
                    fail(e);
                } finally {
                    // The body is closed on every path, and a failure to close is ignored.
                    try {
                        response.body().close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        return this;
    }

    private Object parse(String body) {
        // The token check does not stop parsing: subscribers get the Integer and the callback
        // still gets its parsed reply.
        if (isTokenExpired(body)) {
            EventBus.getDefault().post(Integer.valueOf(CODE_TOKEN_EXPIRED));
        }
        Type type = callback.getResponseType();
        // String callbacks get the raw text. Other types go through Gson, whose exceptions lead to
        // onError.
        return type == String.class ? body : gson.fromJson(body, type);
    }

    private static boolean isTokenExpired(String body) {
        try {
            // A body that is not JSON, or whose code field cannot be read as an int, counts as not
            // expired.
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() && json.getAsJsonObject().has("code")
                    && json.getAsJsonObject().get("code").getAsInt() == CODE_TOKEN_EXPIRED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Relies on destFileDir and destFileName having been set on the builder.
     */
    private String save(Response response) throws IOException {
        File dir = new File(builder.destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, builder.destFileName);
        // contentLength is -1 when the length is unknown, and that value is passed on to
        // inProgress as total.
        final long total = response.body().contentLength();
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked after each read, so a cancel stops the copy within one chunk of at most
                // 8192 bytes.
                if (canceled) {
                    throw new IOException("Canceled");
                }
                out.write(buf, 0, n);
                sum += n;
                // A final copy per chunk, since the runnable may run after sum has moved on. With
                // full reads, a 20000-byte body reports 8192, 16384 and 20000.
                final long progress = sum;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.inProgress(progress, total);
                    }
                });
            }
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private void fail(final Exception e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                callback.onAfter(request);
            }
        });
    }

    /**
     * Runs r on the main thread: at once when already there, else posted to the main looper.
     */
    private void deliver(final Runnable r) {
        // A null callback makes every notification a no-op.
        if (callback == null) {
            return;
        }
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                // canceled is read when the runnable runs, not when it is posted, so posts queued
                // before cancel are dropped too.
                if (!canceled) {
                    r.run();
                }
            }
        };
        // Running inline on the main thread keeps order with the caller; for example, onBefore
        // runs before the builder method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            mainHandler.post(guarded);
        }
    }

    /**
     * Collects settings. Each terminal method builds, starts and returns a new request, so one
     * Builder can launch several requests with the same settings.
     */
    public static class Builder {
        private String url;
        private Map<String, String> params;
        private Object tag;
        private String destFileDir;
        private String destFileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder destFileDir(String destFileDir) {
            this.destFileDir = destFileDir;
            return this;
        }

        public Builder destFileName(String destFileName) {
            this.destFileName = destFileName;
            return this;
        }

        public DownloadRequest get(ResponseCallback callback) {
            return new DownloadRequest(this, "GET", callback).execute(false);
        }

        public DownloadRequest post(ResponseCallback callback) {
            return new DownloadRequest(this, "POST", callback).execute(false);
        }

        public DownloadRequest put(ResponseCallback callback) {
            return new DownloadRequest(this, "PUT", callback).execute(false);
        }

        public DownloadRequest delete(ResponseCallback callback) {
            return new DownloadRequest(this, "DELETE", callback).execute(false);
        }

        /**
         * Saves the reply into destFileDir/destFileName, reporting inProgress; answers the path.
         */
        public DownloadRequest download(ResponseCallback<String> callback) {
            // Always a GET, so any params end up in the query string.
            return new DownloadRequest(this, "GET", callback).execute(true);
        }
    }
}
