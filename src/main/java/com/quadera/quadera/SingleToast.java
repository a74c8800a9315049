/*
 * Shows one toast at a time: the static field keeps the last toast so each call can cancel it
 * before building a new one with the given text size, colour and typeface.
 */
package com.quadera.quadera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class SingleToast extends Activity {

    private static Toast mToast;

    public static void show(Context context, String Text, int Time, int fontSize, int color) {
        if (mToast != null)
            mToast.cancel();
        try {
            mToast = Toast.makeText(context, Text, Time);
            TextView toastTV = (TextView) mToast.getView().findViewById(android.R.id.message);
            toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(fontSize));
            // A color of 0 keeps the default text colour, and red is swapped for yellow before it
            // is applied.
            if(color!=0){
                if(color==Color.RED) color=Color.YELLOW;
                toastTV.setTextColor(color);
            }
            // The cast needs the context to be a MainActivity; any exception here is caught and
            // the toast is not shown.
            toastTV.setTypeface(((MainActivity)context).RobotoCLight);
            mToast.show();
            }catch(Exception e){}

    }
}
