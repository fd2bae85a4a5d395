package com.obvalin.caminvisible.photo;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obvalin.caminvisible.R;

/** The blend modes of ScratchActivity, one row per entry of its modes[]. */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.porter_modes));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
