// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which no
// registry here serves: upload(url) builds a multipart POST that OkHttp sends on its own thread,
// reporting the bytes written and handing the reply's JSON object, or an ANError, to the
// listener on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class AndroidNetworking {

    private static final OkHttpClient client = new OkHttpClient();

    public static UploadBuilder upload(String url) {
        return new UploadBuilder(url);
    }

    public static class UploadBuilder {
        private final Request.Builder request;
        private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

        UploadBuilder(String url) {
            request = new Request.Builder().url(url);
        }

        // A Content-Type given here is replaced by the multipart body's own when OkHttp sends it.
        public UploadBuilder addHeaders(String name, String value) {
            request.header(name, value);
            return this;
        }

        public UploadBuilder addMultipartFile(String name, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            body.addFormDataPart(name, file.getName(), RequestBody.create(mediaType, file));
            return this;
        }

        public UploadBuilder addMultipartParameter(String name, String value) {
            body.addFormDataPart(name, value);
            return this;
        }

        /**
         * The priority is ignored in this stub, whereas Fast Android Networking uses it to order
         * requests that are waiting in its executor queue.
         */
        public UploadBuilder setPriority(Priority priority) {
            return this;
        }

        public UploadRequest build() {
            return new UploadRequest(request, body.build());
        }
    }

    public static class UploadRequest {
        private final Request.Builder request;
        private final RequestBody body;
        private final Handler main = new Handler(Looper.getMainLooper());
        private UploadProgressListener progressListener;

        UploadRequest(Request.Builder request, RequestBody body) {
            this.request = request;
            this.body = body;
        }

        public UploadRequest setUploadProgressListener(UploadProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public void getAsJSONObject(final JSONObjectRequestListener listener) {
            RequestBody counted = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    final long total = contentLength();
                    BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                        long written;

                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                            super.write(source, byteCount);
                            written += byteCount;
                            final long done = written;
                            if (progressListener != null) {
                                main.post(() -> progressListener.onProgress(done, total));
                            }
                        }
                    });
                    body.writeTo(counting);
                    counting.flush();
                }
            };
            client.newCall(request.post(counted).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // In this stub the error detail is the constant followed by the exception
                    // text, whereas Fast Android Networking sets the detail to the bare constant
                    // such as connectionError, so code testing getErrorDetail() for equality with
                    // that constant never matches here.
                    fail(listener, new ANError(null, "connectionError: " + e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String text;
                    try {
                        text = response.body().string();
                    } catch (IOException e) {
                        fail(listener, new ANError(null, "connectionError: " + e));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(listener, new ANError(text, "responseFromServerError: HTTP " + response.code()));
                        return;
                    }
                    try {
                        final JSONObject json = new JSONObject(text);
                        main.post(() -> listener.onResponse(json));
                    } catch (JSONException e) {
                        fail(listener, new ANError(text, "parseError: " + e.getMessage()));
                    }
                }
            });
        }

        private void fail(final JSONObjectRequestListener listener, final ANError error) {
            main.post(() -> listener.onError(error));
        }
    }
}
