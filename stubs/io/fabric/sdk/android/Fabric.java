// Local stand-in for io.fabric.sdk.android.Fabric (Fabric, not on Maven Central): starts no kit and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instancia;

    /** The first call makes the instance, later ones give the same one back. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instancia == null) instancia = new Fabric();
        return instancia;
    }
}
