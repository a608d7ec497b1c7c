package com.torvavel.accounts.android;

import android.app.Application;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The tests' application: external storage is one folder for the whole run, as on a device, since the
 * app keeps its storage paths in static constants (NewConstants) made when they are first used.
 */
public class TestApp extends Application {
    private static Path storage;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (storage == null) storage = Files.createTempDirectory("external-storage");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
    }
}
