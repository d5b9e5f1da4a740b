// Stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking).
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
