/*
 * Autocomplete text field that, when a suggestion is picked, shows that suggestion's HashMap entry
 * under "txt" rather than the map itself.
 */
package com.quadera.quadera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTV extends AutoCompleteTextView  {

    public CustomAutoCompleteTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        /** Each item in the autocompetetextview suggestion list is a hashmap object */
        HashMap<String, CharSequence> fullName = (HashMap<String, CharSequence>) selectedItem;
        // A missing "txt" key returns null; a selected item that is not a HashMap makes the cast
        // throw a ClassCastException.
        return fullName.get("txt");
    }

}
