/*
 * Builds the camera screen's control bar by inflating a layout into itself and binding its child
 * views: settings, camera switch, record, flash, frame and timer buttons, plus a strip of timer
 * choice buttons and an alpha slider panel. Listeners supplied from outside are stored in fields
 * and handed on to the child views that raise those events. Timer choices and slider moves are
 * handled here, and their values go out through the timer and alpha listeners. The settings and
 * timer buttons only show or hide their panels. setup must be called so that record presses pass
 * through this panel, which hides both panels before forwarding the press.
 */
package com.obvalin.caminvisible.internal.ui.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.FileObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obvalin.caminvisible.R;

/**
 * Acts as the record button's listener so it can close its panels before the press reaches the
 * outside listener, and as the click listener shared by all timer choice buttons.
 */
public class CameraControlPanel extends RelativeLayout implements RecordButton.RecordButtonListener,View.OnClickListener {

    private CameraSettingsView settingsButton;
    private CameraSwitchView cameraSwitchView;
    private RecordButton recordButton;

    /**
     * Receives take-photo presses forwarded from onTakePhotoButtonPressed, which calls it
     * directly, so it must be set before the record button can be pressed.
     */
    private RecordButton.RecordButtonListener recordButtonListener;
    private CameraSwitchView.OnCameraTypeChangeListener onCameraTypeChangeListener;
    private FlashSwitchView.FlashModeSwitchListener flashModeSwitchListener;
    private ShowButton.FrameModeListener frameModeListener;
    /**
     * Only called from onClick with the chosen timer value; it must be set before any timer choice
     * button is tapped.
     */
    private TimerButton.TimerSetListener timerSetListener;


    // Flash
    private boolean hasFlash = false;
    /**
     * Shown only when hasFlash is true, as decided at the end of init.
     */
    private FlashSwitchView flashSwitchView;

    //Frame
    private ShowButton showButton;

    //Timer

    private TimerButton timerButton;
    private HorizontalScrollView timerList;
    private Button noneBtn;
    private Button fiveBtn;
    private Button tenBtn;
    private Button fifteenBtn;
    private Button twentyBtn;
    private Button twentyFiveBtn;
    private Button thirtyBtn;
    private Button sixtyBtn;
    /**
     * Holds the timer choice currently highlighted; it starts as noneBtn, and onClick clears its
     * selection before selecting the new one, so only one choice is highlighted at a time.
     */
    private Button button;

    //ChangeAlpha
    private LinearLayout alphaSet;
    private SeekBar alphaSbk;
    /**
     * Fed every progress value from alphaSbk; it must be set before the slider moves, because the
     * callback uses it without a check.
     */
    private CameraSettingsView.AlphaChangeListener alphaChangeListener;


    private FileObserver fileObserver;
    /**
     * Kept so init can reach the package manager and the inflater.
     */
    private Context context;

    public void setRecordButtonListener(RecordButton.RecordButtonListener recordButtonListener){
        this.recordButtonListener=recordButtonListener;
    }

    /**
     * init runs inside the constructor, so all child views are bound before any outside setter can
     * be called. alphaClickSet and timerClickSetting come from field initializers, which run after
     * super returns, so they are already assigned when init uses them.
     */
    public CameraControlPanel(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }
    public CameraControlPanel(Context context) {
        this(context,null);
    }



    /**
     * The layout must be inflated before any findViewById call, or the lookups would find nothing.
     * At this point the listener fields still hold their default null, so the setter calls near
     * the end pass null until outside code calls the setters again.
     */
    private void init(){
        // Reported by the device's package manager; used at the end of init to show or remove the
        // flash switch.
        hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Passing this as the root attaches the inflated children directly to this panel.
        LayoutInflater.from(context).inflate(R.layout.camera_control_panel_layout, this);

        setBackgroundColor(Color.TRANSPARENT);

        settingsButton = (CameraSettingsView)findViewById(R.id.settings_view);
        settingsButton.setOnClickListener(alphaClickSet);
        cameraSwitchView = (CameraSwitchView)findViewById(R.id.front_back_camera_switcher);
        recordButton =(RecordButton)findViewById(R.id.record_button);
        flashSwitchView=(FlashSwitchView)findViewById(R.id.flash_switch_view);

        // Frame
        showButton=(ShowButton)findViewById(R.id.frame_btn);

        // Timer

        timerButton=(TimerButton)findViewById(R.id.timer_btn);
        timerButton.setOnClickListener(timerClickSetting);
        timerList=(HorizontalScrollView)findViewById(R.id.timerList);
        alphaSet=(LinearLayout)findViewById(R.id.alphaSet);

        // noneBtn starts selected and is stored in button, so the strip opens with "no timer"
        // highlighted.
        noneBtn=(Button)findViewById(R.id.none);
        noneBtn.setOnClickListener(this);
        button=noneBtn;
        noneBtn.setSelected(true);
        fiveBtn=(Button)findViewById(R.id.five);
        fiveBtn.setOnClickListener(this);
        tenBtn=(Button)findViewById(R.id.ten);
        tenBtn.setOnClickListener(this);
        fifteenBtn=(Button)findViewById(R.id.fif);
        fifteenBtn.setOnClickListener(this);
        twentyBtn=(Button)findViewById(R.id.twe);
        twentyBtn.setOnClickListener(this);
        twentyFiveBtn=(Button)findViewById(R.id.twe_five);
        twentyFiveBtn.setOnClickListener(this);
        thirtyBtn=(Button)findViewById(R.id.third);
        thirtyBtn.setOnClickListener(this);
        sixtyBtn=(Button)findViewById(R.id.six);
        sixtyBtn.setOnClickListener(this);

        // Alpha
        alphaSbk=(SeekBar)findViewById(R.id.alphaSbk);


        // Progress is forwarded whether or not the user moved the slider, so programmatic progress
        // changes reach alphaChangeListener too.
        alphaSbk.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                  alphaChangeListener.onAlphaChanged(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        // Both calls pass the field's current value to the child views; each public setter below
        // repeats this forwarding once a real listener is supplied.
        cameraSwitchView.setOnCameraTypeChangeListener(onCameraTypeChangeListener);
        setOnCameraTypeChangeListener(onCameraTypeChangeListener);

        setFlashModeSwitchListener(flashModeSwitchListener);
        setRecordButtonListener(recordButtonListener);
        setFrameModeSwitchListener(frameModeListener);
        setTimerSetListener(timerSetListener);

        // GONE removes the flash switch from layout entirely, rather than just hiding it, on
        // devices without a camera flash.
        if(hasFlash)
            flashSwitchView.setVisibility(VISIBLE);
        else
            flashSwitchView.setVisibility(GONE);

    }

    /**
     * Each tap of the timer button flips the choice strip between VISIBLE and GONE.
     */
    private OnClickListener timerClickSetting =new OnClickListener() {
        @Override
        public void onClick(View v) {
                if(timerList.getVisibility()==VISIBLE)
                    timerList.setVisibility(GONE);
                else
                    timerList.setVisibility(VISIBLE);
        }
    };
    /**
     * Each tap of the settings button flips the alpha slider panel between VISIBLE and GONE.
     */
    private OnClickListener alphaClickSet=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if( alphaSet.getVisibility()==VISIBLE )
                alphaSet.setVisibility(GONE);
            else
                alphaSet.setVisibility(VISIBLE);
        }
    };




    /**
     * Moves the highlight to the tapped timer choice, then maps its id to a value and an icon. For
     * example, tapping R.id.five sends 7 to timerSetListener and puts ic_five_white_24dp on the
     * timer button. An unrecognised id sends 0 and shows grayscale_ic.
     */
    public  void onClick(View v){
        if(button!=null)
        button.setSelected(false);
        button=(Button)v;
        button.setSelected(true);

        int id = v.getId();
        int timerSet=0;
        int drawable=R.drawable.grayscale_ic;
        switch (id){
            case R.id.none:
                timerSet=0;
                drawable=R.drawable.ic_none_white_24dp;
                break;
            case R.id.five:
                timerSet=7;
                drawable=R.drawable.ic_five_white_24dp;
                break;
            case R.id.ten:
                timerSet=12;
                drawable=R.drawable.ic_ten_white_24dp;
                break;
            case R.id.fif:
                timerSet=17;
                drawable=R.drawable.ic_fif_white_24dp;
                break;
            case R.id.twe:
                timerSet=21;
                drawable=R.drawable.ic_twe_white_24dp;
                break;
            case R.id.twe_five:
                timerSet=27;
                drawable=R.drawable.ic_twe_fif_white_24dp;
                break;
            case R.id.third:
                timerSet=32;
                drawable=R.drawable.ic_third_white_24dp;
                break;
            case R.id.six:
                timerSet=62;
                drawable=R.drawable.ic_six_white_24dp;
                break;
            default:
                break;
        }
        // The value goes only to the listener; this panel keeps no copy of the chosen timer.
        timerSetListener.onTimerSetChanged(timerSet);
        timerButton.setImageDrawable(getResources().getDrawable(drawable));
    }


    /**
     * Registers this panel as the record button's listener, which routes presses through
     * onTakePhotoButtonPressed.
     */
    public void setup(){
        recordButton.setup(this);
    }

    /**
     * Disables the six main controls. The timer choice buttons and the alpha slider are not
     * touched here.
     */
    public void lockControls(){

        cameraSwitchView.setEnabled(false);
        recordButton.setEnabled(false);
        settingsButton.setEnabled(false);
        flashSwitchView.setEnabled(false);
        showButton.setEnabled(false);
        timerButton.setEnabled(false);
    }

    public void unLockControls(){
        cameraSwitchView.setEnabled(true);
        recordButton.setEnabled(true);
        settingsButton.setEnabled(true);
        flashSwitchView.setEnabled(true);
        showButton.setEnabled(true);
        timerButton.setEnabled(true);

    }

    /**
     * Passes the mode value straight to the flash switch, which defines the valid values.
     */
    public void setFlasMode(int flashMode){
        flashSwitchView.setFlashMode(flashMode);
    }

    /**
     * Updates the frame button's mode and icon; ShowButton.setFrameMode does not call its frame
     * listener.
     */
    public void setFrameMode(boolean frameMode){
        showButton.setFrameMode(frameMode);
    }

    /**
     * View.setRotation exists only from API level 11, hence the check. The record and settings
     * buttons are not rotated.
     */
    public void rotateControls(int rotation){
        if(Build.VERSION.SDK_INT>10) {
            cameraSwitchView.setRotation(rotation);
            flashSwitchView.setRotation(rotation);
            showButton.setRotation(rotation);
            timerButton.setRotation(rotation);
        }
    }

    /**
     * Stores the listener and forwards it if the child view is already bound; the null check
     * covers a call made before init has found the view.
     */
    public void setOnCameraTypeChangeListener(CameraSwitchView.OnCameraTypeChangeListener onCameraTypeChangeListener){
        this.onCameraTypeChangeListener=onCameraTypeChangeListener;
        if(cameraSwitchView!=null) {
            cameraSwitchView.setOnCameraTypeChangeListener(this.onCameraTypeChangeListener);
        }
    }

    public void setFlashModeSwitchListener(FlashSwitchView.FlashModeSwitchListener flashModeSwitchListener){
        this.flashModeSwitchListener=flashModeSwitchListener;
        if(flashSwitchView!=null) {
            flashSwitchView.setFlashSwitchListener(this.flashModeSwitchListener);
        }
    }

    public void setFrameModeSwitchListener(ShowButton.FrameModeListener frameModeListener){
        this.frameModeListener=frameModeListener;
        if(showButton!=null) {
            showButton.setFrameModeListener(this.frameModeListener);
        }
    }

    /**
     * Stored only. The timer button is not given this listener; onClick in this panel is what
     * calls it.
     */
    public void setTimerSetListener(TimerButton.TimerSetListener timerSetListener){
        this.timerSetListener=timerSetListener;

    }
    /**
     * Stored only; read by the alpha slider's progress callback.
     */
    public void setAlphaChangListener(CameraSettingsView.AlphaChangeListener alphaChangListener){
        this.alphaChangeListener=alphaChangListener;

    }

    /**
     * Closes the timer strip (only when an outside listener is set) and always closes the alpha
     * panel, then forwards the press.
     */
    @Override
    public void onTakePhotoButtonPressed() {
        if(recordButtonListener!=null) {
            timerList.setVisibility(GONE);
        }
        alphaSet.setVisibility(GONE);
        recordButtonListener.onTakePhotoButtonPressed();
    }


    /**
     * GONE takes the switcher out of the layout, so the remaining controls can shift into its
     * place.
     */
    public void allowCameraSwitching(boolean isAllowed){
        cameraSwitchView.setVisibility(isAllowed?VISIBLE:GONE);
    }

}
