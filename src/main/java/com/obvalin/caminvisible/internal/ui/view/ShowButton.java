/*
 * Image button that flips a frame show/hide mode on each click, swaps between two icons to match,
 * and reports the new mode to an optional listener. The mode starts as true, so the show icon
 * appears first. setFrameMode changes the mode and icon from outside without notifying the
 * listener. When disabled, the button is drawn at half opacity on API levels above 10.
 */
package com.obvalin.caminvisible.internal.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.obvalin.caminvisible.R;

public class ShowButton extends ImageButton {

    private Drawable showDrawable;
    private Drawable hiddenfDrawable;

    /**
     * true selects showDrawable and false selects hiddenfDrawable in setIcon.
     */
    private boolean currentMode=true;

    public ShowButton(@NonNull Context context) {
        this(context,null);
    }

    public ShowButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both drawables are loaded before init, because init calls setIcon, which needs them.
        showDrawable= ContextCompat.getDrawable(context, R.drawable.ic_frame_show_white_24dp);
        hiddenfDrawable=ContextCompat.getDrawable(context, R.drawable.ic_frame_hide_white_24dp);

        init();
    }

    private void init(){
        setBackgroundColor(Color.TRANSPARENT);
        setOnClickListener(new FrameButtonClickListener());
        setIcon();
    }

    private void setIcon() {
        if(currentMode){
            setImageDrawable(showDrawable);
        }else{
            setImageDrawable(hiddenfDrawable);
        }
    }

    public void setFrameMode(boolean mode) {
        currentMode=mode;
        setIcon();
    }
    public boolean getCurrentFrameMode(){
        return currentMode;
    }

    private class FrameButtonClickListener implements OnClickListener {
        @Override
        public  void onClick(View v) {
            // Flips the mode, then redraws the icon before notifying. For example, true becomes
            // false, the hide icon is shown, and the listener receives false.
            if(currentMode){
                currentMode=false;
            }else
                currentMode=true;
            setIcon();
            if(frameListener!=null)
                frameListener.onFrameModeChanged(currentMode);
        }
    }

    private FrameModeListener frameListener;

    public void setFrameModeListener(@NonNull FrameModeListener frameListener){
        this.frameListener = frameListener;
    }

    public interface FrameModeListener {
        void onFrameModeChanged(boolean frameMode);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // setAlpha exists only from API level 11, so on older versions only the enabled state
        // changes.
        if(Build.VERSION.SDK_INT>10 ){
            if(enabled)
                setAlpha(1.f);
            else setAlpha(0.5f);
        }
    }
}
