package com.example.aplicatie;

/**
 * Constante de build.
 */
public final class BuildConfig {

    // Variabile standard Android
    @SuppressWarnings("unused")
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.example.aplicatie";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    // Constante custom — SERVER_URL fara slash final
    public static final String SERVER_URL = "https://203.0.113.10";

    public static final String WEATHER_KEY = "";
}
