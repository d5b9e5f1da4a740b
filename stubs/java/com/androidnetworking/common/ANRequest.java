// Stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking):
// a multipart upload through OkHttp on a background thread, with the callbacks on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final MultipartBody.Builder multipart;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(MultiPartBuilder builder) {
        this.url = builder.url;
        this.multipart = builder.multipart;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody body = multipart.build();
                    final long total = body.contentLength();
                    Request request = new Request.Builder().url(url).post(body).build();
                    final Response response = client.newCall(request).execute();
                    final String text = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadProgressListener != null) {
                                uploadProgressListener.onProgress(total, total);
                            }
                            if (response.isSuccessful()) {
                                listener.onResponse(text);
                            } else {
                                listener.onError(new ANError(response));
                            }
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ANError(e));
                        }
                    });
                }
            }
        }).start();
    }

    public static class MultiPartBuilder {

        private final String url;
        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            multipart.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            multipart.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(type), file));
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
