/*
 * Shows a volume control for one of five Android audio streams, chosen by a row of tab icons, with
 * a seek bar, a percentage label, a title, minus and plus buttons and a mute label. Setup inflates
 * the layout, loads the last selected stream from VolumePrefs, binds the child views, draws them
 * and then attaches listeners. Each user action goes through changeSound or updateStream, and both
 * end in updateViews, so the screen is reread from AudioManager rather than kept in local state.
 * Volume writes go through AudioManagerWrapper, while reads go straight to AudioManager.
 */
package application.master.volumecontrol.com.views;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import application.master.volumecontrol.com.AudioManagerWrapper;
import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.data.VolumePrefs;

public class StreamTabbedView extends LinearLayout {

    protected AudioManager audioManager;

    private VolumePrefs volumePrefs;
    private AudioManagerWrapper audioManagerWrapper;

    private SeekBar seekBar;
    private TextView textViewStreamVolumeValue;
    private TextView textViewStreamVolumeTitle;
    private TextView textViewStreamMute;
    private ImageView imageViewTabRing;
    private ImageView imageViewTabMedia;
    private ImageView imageViewTabAlarm;
    private ImageView imageViewTabSettings;
    private ImageView imageViewTabAlert;
    private ImageView imageViewStreamMinus;
    private ImageView imageViewStreamPlus;

    /**
     * Used only until init reads the stored tab; in the layout editor preview it keeps this ring
     * stream value.
     */
    private int stream = AudioManager.STREAM_RING;


    public StreamTabbedView(Context context) {
        super(context);
        init();
    }

    public StreamTabbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stream_tabed_view, this);

        // The layout editor preview stops here after inflation, so no audio service or preferences
        // are touched and the remaining fields stay null.
        if(isInEditMode()){
            return;
        }

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        volumePrefs = new VolumePrefs(getContext());
        audioManagerWrapper = new AudioManagerWrapper(audioManager, volumePrefs);
        stream = volumePrefs.getLastSelectedTabbedStream();

        // Views must be bound before updateViews draws them; listeners come last.
        initViews();
        updateViews();
        initListeners();

    }

    private void initListeners() {
        textViewStreamMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute asks for 0, the lower bound of the range that changeSound accepts.
                changeSound(0);
            }
        });

        imageViewStreamMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSoundByStep(-1);
            }
        });

        imageViewStreamPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSoundByStep(1);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in updateViews also fires this callback with fromUser false; only
                // user drags are applied, so a redraw does not write the volume back.
                if(fromUser) {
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

        imageViewTabRing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStream(AudioManager.STREAM_RING);
            }
        });
        imageViewTabMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStream(AudioManager.STREAM_MUSIC);
            }
        });
        imageViewTabAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStream(AudioManager.STREAM_ALARM);
            }
        });
        imageViewTabSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStream(AudioManager.STREAM_SYSTEM);
            }
        });
        imageViewTabAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStream(AudioManager.STREAM_NOTIFICATION);
            }
        });

    }

    /**
     * Steps from the system's current volume, not the seek bar; for example at 15 of 15 a plus
     * step asks for 16, which changeSound rejects, so the buttons stop at both ends.
     */
    private void changeSoundByStep(int step) {
        changeSound(audioManager.getStreamVolume(getStreamType()) + step);
    }

    /**
     * Persists the choice so the next construction reopens on this tab, then redraws for the new
     * stream.
     */
    private void updateStream(int newStream) {
        stream = newStream;
        volumePrefs.setLastSelectedTabbedStream(stream);
        updateViews();
    }

    private void changeSound(int newValue) {

        // Accepts 0 through the stream maximum inclusive; anything outside is dropped with no
        // volume change and no redraw.
        if(newValue < 0 || newValue > getSoundMaxValue()) {
            return;
        }

        setSoundValue(newValue);
        updateViews();
    }

    private void initViews() {
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        textViewStreamVolumeValue = (TextView) findViewById(R.id.textViewStreamVolumeValue);
        textViewStreamVolumeTitle = (TextView) findViewById(R.id.textViewStreamVolumeTitle);
        imageViewTabRing = (ImageView) findViewById(R.id.imageViewTabRing);
        imageViewTabMedia = (ImageView) findViewById(R.id.imageViewTabMedia);
        imageViewTabAlarm = (ImageView) findViewById(R.id.imageViewTabAlarm);
        imageViewTabSettings = (ImageView) findViewById(R.id.imageViewTabSettings);
        imageViewTabAlert = (ImageView) findViewById(R.id.imageViewTabAlerts);
        textViewStreamMute = (TextView) findViewById(R.id.textViewStreamMute);
        imageViewStreamMinus = (ImageView) findViewById(R.id.imageViewStreamMinus);
        imageViewStreamPlus = (ImageView) findViewById(R.id.imageViewStreamPlus);
    }

    /**
     * Rereads the maximum and current volume from AudioManager on each call, so it also reflects
     * volume changes made outside this view.
     */
    public void updateViews() {
        // The maximum is set before the progress so the new value is not clamped against the
        // previous stream's maximum.
        seekBar.setMax(getSoundMaxValue());
        seekBar.setProgress(getSoundCurrentValue());
        // Float division then truncation: 7 of 15 gives 0.4667 times 100, which is 46.67, shown as
        // 46%.
        textViewStreamVolumeValue.setText(((int)((((float)getSoundCurrentValue() / getSoundMaxValue()) * 100)) + "%"));
        textViewStreamVolumeTitle.setText(getTitleResourceId());

        // All five tabs are reset first so that exactly one ends up highlighted after the switch.
        setTabImageViewNotSelected(imageViewTabAlarm);
        setTabImageViewNotSelected(imageViewTabMedia);
        setTabImageViewNotSelected(imageViewTabRing);
        setTabImageViewNotSelected(imageViewTabSettings);
        setTabImageViewNotSelected(imageViewTabAlert);

        switch (stream) {
            case AudioManager.STREAM_SYSTEM:
                setTabImageViewSelected(imageViewTabSettings);
                break;
            case AudioManager.STREAM_MUSIC:
                setTabImageViewSelected(imageViewTabMedia);
                break;
            case AudioManager.STREAM_ALARM:
                setTabImageViewSelected(imageViewTabAlarm);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                setTabImageViewSelected(imageViewTabAlert);
                break;
            // An unknown stored stream falls through to the ring tab, matching getTitleResourceId,
            // while volume reads still use the raw stream value.
            default:
            case AudioManager.STREAM_RING:
                setTabImageViewSelected(imageViewTabRing);
                break;
        }


    }

    private void setTabImageViewSelected(ImageView imageViewTab) {
        imageViewTab.setBackgroundResource(R.drawable.tab_background_selected);
        imageViewTab.setColorFilter(ThemeHelper.getColorFromAttr(getContext(),R.attr.theme_active));
    }

    private void setTabImageViewNotSelected(ImageView imageViewTab) {
        imageViewTab.setBackgroundResource(R.drawable.tab_background);
        imageViewTab.setColorFilter(ThemeHelper.getColorFromAttr(getContext(),R.attr.theme_passive));
    }

    /**
     * Writes go through the wrapper, which was built with VolumePrefs; the reads below query
     * AudioManager directly.
     */
    protected void setSoundValue(int soundValue) {
        audioManagerWrapper.setStreamVolume(getStreamType(), soundValue);
    }

    protected int getSoundMaxValue() {
        return audioManager.getStreamMaxVolume(getStreamType());
    }

    protected int getSoundCurrentValue() {
        return audioManager.getStreamVolume(getStreamType());
    }

    protected int getTitleResourceId() {
        switch (stream) {
            case AudioManager.STREAM_SYSTEM:
                return R.string.system_sound_control_title;
            default:
            case AudioManager.STREAM_RING:
                return R.string.ringtone_sound_control_title;
            case AudioManager.STREAM_MUSIC:
                return R.string.media_sound_control_title;
            case AudioManager.STREAM_ALARM:
                return R.string.alarm_sound_control_title;
            case AudioManager.STREAM_NOTIFICATION:
                return R.string.notification_sound_control_title;
        }
    }

    /**
     * Every volume read and write in this class takes its stream from here.
     */
    protected int getStreamType() {
        return stream;
    }
}
