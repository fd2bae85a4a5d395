package com.obvalin.caminvisible.task;

import android.app.ProgressDialog;
import android.content.Context;

/** The progress dialog shown while a picture is being saved. */
public class ProgressWall extends ProgressDialog {

    public ProgressWall(Context context) {
        super(context);
        setMessage("Saving...");
        setCancelable(false);
    }
}
