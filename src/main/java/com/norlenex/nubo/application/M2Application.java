package com.norlenex.nubo.application;

import android.app.Application;

/**
 * The application class named in the manifest: the service locator that the screens call for their
 * managers. Each getter hands out one instance, created once.
 */
public class M2Application extends Application {

    private static M2Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static M2Application getInstance() {
        return instance;
    }
}
