/*
 * Starts the Tune SDK with two key strings when the application process is created.
 */
package com.quadera.quadera;

import com.tune.Tune;
import com.tune.ma.application.TuneApplication;

public class MyApplication extends TuneApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Tune.init(this, "your_advertiser_ID", "your_conversion_key");
    }
}
