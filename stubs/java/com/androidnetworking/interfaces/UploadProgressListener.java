// Stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking).
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
