/*
 * Image button for the camera timer. It starts with the "none" icon on a transparent background,
 * and later icon changes come from outside through setImageDrawable, as CameraControlPanel does
 * after a timer choice. It also declares the TimerSetListener callback and a member-less TimerSet
 * marker annotation, and dims to half opacity when disabled on API levels above 10.
 */
package com.obvalin.caminvisible.internal.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.obvalin.caminvisible.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TimerButton extends ImageButton {


    private Drawable drawable;

    private TimerSetListener timerSetListener;

    public TimerButton(@NonNull Context context) {
        this(context,null);
    }

    public TimerButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Loaded before init, which puts it on the button.
        drawable= ContextCompat.getDrawable(context, R.drawable.ic_none_white_24dp);

        init();
    }

    private void init() {

        setBackgroundColor(Color.TRANSPARENT);
        setIcon(drawable);


    }
    private void setIcon(Drawable drawable) {
        setImageDrawable(drawable);
    }



    public void setTimerSetListener(@NonNull  TimerSetListener timerSetListener){
        this.timerSetListener=timerSetListener;
    }

    public interface TimerSetListener  {
        void onTimerSetChanged(@TimerSet int timerSet);
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time; it only marks the int
     * parameter of onTimerSetChanged for readers and tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimerSet {
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // setAlpha exists only from API level 11; below that, disabling changes only the enabled
        // state.
        if(Build.VERSION.SDK_INT>10 ){
            if(enabled)
                setAlpha(1.f);
            else setAlpha(0.5f);
        }
    }
}
