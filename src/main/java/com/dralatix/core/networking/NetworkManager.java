/*
 * Sends JSON RPC posts and file downloads through one OkHttp client. Each call is queued on
 * OkHttp's background threads, and results come back by posting to the main looper, so every
 * completion callback runs on the main thread. An RPC callback gets the response headers and
 * either the body or a NetworkManagerException holding the server's body; a download callback gets
 * the written file or the error.
 */
package com.dralatix.core.networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatix.core.QMContext;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the event's server over OkHttp and downloads files. Requests run in the background;
 * callbacks run on the main thread.
 */
public class NetworkManager implements NetworkManagerInterface {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient mClient;
    private final QMContext mQMContext;
    /**
     * Bound to the main looper, so runnables posted here run on the main thread whatever thread
     * the response arrives on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NetworkManager(OkHttpClient client, QMContext qmContext) {
        mClient = client;
        mQMContext = qmContext;
    }

    @Override
    public void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, Map<String, String> headers, final NetworkCompletionCallback callback) {
        // Logs the body through toString(), which hides redacted params; the body actually sent
        // comes from toJson().
        QL.with(mQMContext, this).d("RPC " + url + " " + requestBody);
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, requestBody.toJson()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Headers with a null value are left out rather than sent empty.
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // No response came, so there are no headers and the message is the IOException's.
                deliver(callback, null, null, new NetworkManagerException(e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                HashMap<String, String> responseHeaders = new HashMap<String, String>();
                for (String name : response.headers().names()) {
                    // Each name is kept once; for a repeated header response.header() gives its
                    // last value.
                    responseHeaders.put(name, response.header(name));
                }
                // The body is read fully before the outcome is chosen, so error responses still
                // pass on the server's text.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    deliver(callback, responseHeaders, body, null);
                } else {
                    // A non-2xx status: result is null and the exception carries the body, e.g.
                    // the text of a 404 page.
                    deliver(callback, responseHeaders, null, new NetworkManagerException(body));
                }
            }
        });
    }

    private void deliver(final NetworkCompletionCallback callback, final HashMap<String, String> headers, final String result, final NetworkManagerException exception) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.done(headers, result, exception);
            }
        });
    }

    /**
     * Downloads the url into the file at path; the callback gets that file, or null on failure.
     */
    public void downloadFile(Context context, final QMCallback<File> callback, final String url, final String path, final String tag) {
        // The tag is attached to the request, so a caller can cancel downloads by it through the
        // client.
        mClient.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // NetworkManager.this, not the anonymous callback, so the log tag reads
                // NetworkManager.
                QL.with(mQMContext, NetworkManager.this).e("Download failed: " + url, e);
                post(null, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closes the unread body to free the connection before reporting the failure,
                    // whose message is the url.
                    response.body().close();
                    post(null, new NetworkManagerException(url));
                    return;
                }
                File file = new File(path);
                InputStream in = response.body().byteStream();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // Copies in 8192-byte chunks; read() returns -1 at the end of the body.
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Both streams are closed even when a read or write throws.
                    out.close();
                    in.close();
                }
                post(file, null);
            }

            // Like deliver(), moves the result onto the main thread before the callback sees it.
            private void post(final File file, final Exception e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(file, e);
                    }
                });
            }
        });
    }
}
