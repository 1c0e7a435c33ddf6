package com.example.verbtrainer;

/**
 * Build values. An Android Gradle build writes this class; here it is a plain file with the one
 * value the code reads.
 */
public final class BuildConfig {
    /** Web client id of the app's Google sign-in (the audience of its ID tokens); blank turns sign-in off. */
    public static final String GOOGLE_WEB_CLIENT_ID = "verbtrainer-web-client";

    private BuildConfig() {
    }
}
