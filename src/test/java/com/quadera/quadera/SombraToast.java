package com.quadera.quadera;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast: as on a device for apps that target SDK 27, it has a view with the text
 * in android.R.id.message (Robolectric's own has none, and the app styles that view).
 */
@Implements(Toast.class)
public class SombraToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Built by hand with a TextView as its view, so code that looks up android.R.id.message in
        // the toast's view finds the text.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        TextView mensaje = new TextView(context);
        mensaje.setId(android.R.id.message);
        mensaje.setText(text);
        toast.setView(mensaje);
        return toast;
    }
}
