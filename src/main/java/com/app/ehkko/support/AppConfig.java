package com.app.ehkko.support;

public class AppConfig {

    // The app's server address (default: the code's own; runs and tests point it at the stand-in server on loopback)
    public static String BASE_URL = System.getProperty("ehkko.server", "http://203.0.113.10");
}
