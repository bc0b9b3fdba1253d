// Stand-in for Fast Android Networking's Priority (com.amitshekhar.android:android-networking),
// which no registry here serves. OkHttp runs every request alike, so the value changes nothing.
package com.androidnetworking.common;

public enum Priority { HIGH }
