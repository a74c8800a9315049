// Local stand-in for com.tune.ma.application.TuneApplication (Tune SDK, not on Maven Central): a plain Application.
package com.tune.ma.application;

import android.app.Application;

public class TuneApplication extends Application {
}
