// Local stand-in for com.tune.Tune (Tune attribution SDK, not on Maven Central): nothing is sent anywhere.
package com.tune;

import android.content.Context;

public class Tune {
    private static Tune instancia;

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        if (instancia == null) instancia = new Tune();
        return instancia;
    }
}
