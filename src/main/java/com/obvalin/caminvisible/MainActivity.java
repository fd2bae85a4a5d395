/*
 * Calls Annca.launchCamera only on a fresh start, so a recreated activity does not start a second
 * capture. When the result comes back, RESULT_OK with the same request code opens ScratchActivity,
 * and any result finishes this activity.
 */
package com.obvalin.caminvisible;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.caminvisible.photo.ScratchActivity;

public class MainActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            new Annca(this, REQUEST_CODE).launchCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ScratchActivity.class));
        }
        finish();
    }
}
