/*
 * Abstract base for a row that controls the volume of one audio stream, with mute, step down, step
 * up, maximum and a seek bar. Subclasses supply the stream type, icon and title, and can override
 * the enabled check, the range or the way a value is written. Reads go straight to AudioManager,
 * while writes go through AudioManagerWrapper built with the saved volume preferences. Every
 * button and user seek goes through changeSound, which writes the value, redraws the row and
 * notifies an optional listener.
 */
package application.master.volumecontrol.com.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import application.master.volumecontrol.com.AudioManagerWrapper;
import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.data.VolumePrefs;

public abstract class SoundControlView extends LinearLayout {

    /**
     * Protected so subclasses can query the stream themselves. It is null in the layout editor, so
     * nothing that reads it may run there.
     */
    protected AudioManager audioManager;
    private VolumePrefs volumePrefs;
    private AudioManagerWrapper audioManagerWrapper;
    private ImageView imageViewIcon;
    private TextView textViewTitle;
    private TextView textViewValue;
    private ImageButton buttonSoundMute;
    private ImageButton buttonSoundDecrease;
    private ImageButton buttonSoundIncrease;
    private ImageButton buttonSoundHighest;
    private SeekBar seekBarSound;
    private SoundControlViewListener soundControlViewListener;

    public SoundControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SoundControlView(Context context) {
        super(context);
        init();
    }

    /**
     * audioManager must be set before initViews, because initViews calls getSoundMaxValue. These
     * abstract methods run inside the superclass constructor, before any subclass field
     * initializer, so overrides must not depend on subclass fields.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sound_control_view, this);
        if (!isInEditMode()) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            volumePrefs = new VolumePrefs(getContext());
            audioManagerWrapper = new AudioManagerWrapper(audioManager, volumePrefs);
            initViews();
            updateViews();
            initListeners();
        }
    }

    private void initListeners() {
        buttonSoundMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute writes 0 and highest writes the stream maximum. Neither button checks the
                // current value, so pressing one again rewrites the same value.
                changeSound(0);
            }
        });
        buttonSoundHighest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSound(getSoundMaxValue());
            }
        });
        buttonSoundIncrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step buttons can go out of range, for example current 15 of maximum 15 gives 16.
                // changeSound drops such values.
                changeSound(getSoundCurrentValue() + 1);
            }
        });
        buttonSoundDecrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSound(getSoundCurrentValue() - 1);
            }
        });
        seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied; setProgress from updateViews also calls this method
                // but with fromUser false, which avoids a write loop.
                if (fromUser) {
                    changeSound(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Out-of-range values, such as -1 or maximum plus 1, change nothing and do not redraw, but the
     * listener is still notified.
     */
    private void changeSound(int value) {
        if (value >= 0 && value <= getSoundMaxValue()) {
            setSoundValue(value);
            updateViews();
        }
        if (soundControlViewListener != null) {
            soundControlViewListener.onSoundChanged();
        }
    }

    private void initViews() {
        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewValue = (TextView) findViewById(R.id.textViewValue);
        buttonSoundMute = (ImageButton) findViewById(R.id.buttonSoundMute);
        buttonSoundDecrease = (ImageButton) findViewById(R.id.buttonSoundDecrease);
        buttonSoundIncrease = (ImageButton) findViewById(R.id.buttonSoundIncrease);
        buttonSoundHighest = (ImageButton) findViewById(R.id.buttonSoundHighest);
        seekBarSound = (SeekBar) findViewById(R.id.seekBarSound);
        imageViewIcon.setImageResource(getIconResourceId());
        textViewTitle.setText(getTitleResourceId());
        seekBarSound.setMax(getSoundMaxValue());
    }

    /**
     * The label truncates the share to a whole percent: 7 of 15 gives 46.67, which is shown as
     * "(46%)". With a maximum of 0 the float division yields NaN, which the int cast turns into 0.
     */
    public void updateViews() {
        seekBarSound.setProgress(getSoundCurrentValue());
        textViewValue.setText("(" + (int) ((float) getSoundCurrentValue() / getSoundMaxValue() * 100.0F) + "%)");
        buttonSoundMute.setEnabled(isSoundControlEnabled());
        buttonSoundDecrease.setEnabled(isSoundControlEnabled());
        buttonSoundIncrease.setEnabled(isSoundControlEnabled());
        buttonSoundHighest.setEnabled(isSoundControlEnabled());
        seekBarSound.setEnabled(isSoundControlEnabled());
    }

    protected abstract int getIconResourceId();

    protected abstract int getTitleResourceId();

    protected abstract String getAnalyticsName();

    /**
     * Override point for how a value reaches the stream; changeSound calls it only after the range
     * check.
     */
    protected void setSoundValue(int value) {
        audioManagerWrapper.setStreamVolume(getStreamType(), value);
    }

    public void setSoundControlViewListener(SoundControlViewListener listener) {
        this.soundControlViewListener = listener;
    }

    protected abstract int getStreamType();

    protected int getSoundMaxValue() {
        return audioManager.getStreamMaxVolume(getStreamType());
    }

    protected int getSoundCurrentValue() {
        return audioManager.getStreamVolume(getStreamType());
    }

    /**
     * Default keeps every control enabled; subclasses can return false to lock the row, and
     * updateViews applies it on each redraw.
     */
    protected boolean isSoundControlEnabled() {
        return true;
    }

    public interface SoundControlViewListener {
        void onSoundChanged();
    }
}
