/*
 * Initializes the SDK with default settings in Application.onCreate, which runs before any
 * activity reads FinAppClient.
 */
package jyx.com.easyclient;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // INSTANCE is how Java reaches the Kotlin object FinAppClient.
        FinAppClient.INSTANCE.init(this, new FinAppConfig());
    }
}
