package org.privetro;

import android.app.Application;

/** The application: keeps itself for code without a context (LayerStack) and opens the prefs. */
public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (App.class) {
            instance = this;
        }
        Prefs.instance = new Prefs(this);
    }
}
