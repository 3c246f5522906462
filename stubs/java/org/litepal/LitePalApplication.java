/*
 * Stand-in for LitePal's application class (LitePal is not served by any registry here): the
 * manifest names it, and it hands its context to DataSupport, which opens the database that
 * assets/litepal.xml describes.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
