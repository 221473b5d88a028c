package appinit;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleInitializer;

/** The app's start-up: attaches ProcessLifecycleOwner, which no manifest merger registers here. */
public class AppInitializer {
    public static void initialize(Context context) {
        // Repeat calls are harmless: androidx.startup runs each initializer only once.
        androidx.startup.AppInitializer.getInstance(context).initializeComponent(ProcessLifecycleInitializer.class);
    }
}
