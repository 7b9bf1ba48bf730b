/*
 * Shows a dialog where the user picks a target volume for one audio stream of an auto profile, or
 * marks it as no change. newInstance stores the stream and starting volume in the arguments, and
 * onCreateDialog copies them into fields. onStart looks up the views, sizes the seek bar to the
 * stream's maximum and draws the first state. The step buttons, mute button, checkbox and seek bar
 * all write selectedVolume and then call updateViews, which sets the checkbox, label and bar
 * position from it. Set passes the stream and volume to the host activity if it implements
 * VolumeChangeDialogListener.
 */
package application.master.volumecontrol.com.autoprofiles;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.data.Profile;

public class AutoProfileChangeVolumeDialogFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    private static final String EXTRA_VOLUME = "EXTRA_VOLUME";
    private static final String EXTRA_STREAM = "EXTRA_STREAM";

    private ImageButton buttonSoundMute;
    private ImageButton buttonSoundDecrease;
    private ImageButton buttonSoundIncrease;
    private SeekBar seekBarSound;
    private TextView textViewValue;
    private AppCompatCheckBox checkBoxNoChange;
    /**
     * Chosen volume in stream steps, from 0 to the stream's maximum, or Profile.NO_CHANGE.
     */
    private int selectedVolume;
    /**
     * AudioManager stream constant, used for the title, the volume range and the analytics
     * category.
     */
    private int stream;
    private TextView textViewDialogTitle;
    private TextView textViewTitle;
    static AutoProfileChangeVolumeDialogFragment newInstance(int stream, int selectedVolume) {
        AutoProfileChangeVolumeDialogFragment fragment = new AutoProfileChangeVolumeDialogFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_VOLUME, selectedVolume);
        args.putInt(EXTRA_STREAM, stream);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        selectedVolume = getArguments().getInt(EXTRA_VOLUME);
        stream = getArguments().getInt(EXTRA_STREAM);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(R.layout.auto_profile_edit_volume_dialog_layout)
                .setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The stream number is part of the category, so each stream's dialog is
                        // counted separately.
                        Analytics.sendAnalyticsEvent(getActivity(), null, "change_volume_dialog_" + stream, "cancel", "");
                    }
                });
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.auto_profiles_edit_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Send the positive button event back to the host activity
                Analytics.sendAnalyticsEvent(getActivity(), null, "change_volume_dialog_" + stream, "set", "" + selectedVolume);
                // Without the listener in the host, Set only records analytics.
                if (getActivity() instanceof VolumeChangeDialogListener)
                    ((VolumeChangeDialogListener) getActivity()).onVolumeChanged(stream, selectedVolume);
            }
        });

        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ThemeHelper.setAlertDialogBackground((AlertDialog) dialogInterface, getContext());
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Maps the stream to a title string; streams other than these four fall back to the media
     * title.
     */
    private int getTitle() {
        switch (stream) {
            case AudioManager.STREAM_MUSIC:
                return R.string.setting_text_show_media_volume;
            case AudioManager.STREAM_NOTIFICATION:
                return R.string.setting_text_show_notification_volume;
            case AudioManager.STREAM_RING:
                return R.string.setting_text_show_ringer_volume;
            case AudioManager.STREAM_SYSTEM:
                return R.string.setting_text_show_system_volume;
            default:
                return R.string.setting_text_show_media_volume;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        textViewTitle = (TextView) getDialog().findViewById(R.id.textViewTitle);
        // Clears textViewTitle; the heading goes in textViewDialogTitle instead.
        textViewTitle.setText("");

        textViewDialogTitle = (TextView) getDialog().findViewById(R.id.textViewDialogTitle);
        textViewDialogTitle.setText(getTitle());
        textViewValue = (TextView) getDialog().findViewById(R.id.textViewValue);
        seekBarSound = (SeekBar) getDialog().findViewById(R.id.seekBarSound);
        checkBoxNoChange = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxNoChange);
        buttonSoundMute = (ImageButton) getDialog().findViewById(R.id.buttonSoundMute);
        buttonSoundDecrease = (ImageButton) getDialog().findViewById(R.id.buttonSoundDecrease);
        buttonSoundIncrease = (ImageButton) getDialog().findViewById(R.id.buttonSoundIncrease);


        ThemeHelper.setAppCompatCompoundButtonColors(checkBoxNoChange, getContext());

        checkBoxNoChange.setOnClickListener(this);
        buttonSoundMute.setOnClickListener(this);
        buttonSoundDecrease.setOnClickListener(this);
        buttonSoundIncrease.setOnClickListener(this);

        // The max must be set before updateViews calls setProgress, since the bar caps progress at
        // its max, and onClick later clamps against this same max.
        seekBarSound.setMax(am.getStreamMaxVolume(stream));
        seekBarSound.setOnSeekBarChangeListener(this);

        updateViews();
    }


    /**
     * Sets every view from selectedVolume. With no change, the bar still shows the stream's
     * current volume, which onClick then uses as the base for stepping.
     */
    public void updateViews() {

        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        checkBoxNoChange.setChecked(false);

        // -999 marks "no change"; show the current stream volume then
        int showVolume;
        if (selectedVolume == Profile.NO_CHANGE) {
            showVolume = am.getStreamVolume(stream);
        } else {
            showVolume = selectedVolume;
        }

        if (selectedVolume == Profile.NO_CHANGE) {
            checkBoxNoChange.setChecked(true);
            textViewValue.setText(R.string.auto_profiles_edit_no_change);
        } else {
            // Percent of the stream's maximum, truncated: 7 of 15 gives 46.66, shown as 46%.
            textViewValue.setText(((int) ((float) showVolume / am.getStreamMaxVolume(stream) * 100)) + "%");
        }


        // setProgress fires onProgressChanged with changedByUser false, which that method ignores,
        // so this does not loop back.
        seekBarSound.setProgress(showVolume);
    }

    @Override
    public void onClick(View view) {

        // With "no change" selected, stepping starts from the current volume that the bar shows.
        if (selectedVolume == Profile.NO_CHANGE && (view == buttonSoundIncrease || view == buttonSoundDecrease)) {
            selectedVolume = seekBarSound.getProgress();
        }
        if (view == buttonSoundIncrease) {
            // Steps can run past the range here; the clamp below pulls them back.
            selectedVolume++;
        } else if (view == buttonSoundDecrease) {
            selectedVolume--;
        } else if (view == buttonSoundMute) {
            selectedVolume = 0;
        } else if (view == checkBoxNoChange) {
            if (checkBoxNoChange.isChecked()) {
                selectedVolume = Profile.NO_CHANGE;
            } else
                selectedVolume = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(stream);

        }

        // The marker is skipped so the clamp never turns it into a volume. With a max of 15,
        // pressing increase at 15 gives 16, clamped back to 15; decrease at 0 gives -1, raised to
        // 0.
        if (selectedVolume != Profile.NO_CHANGE) {
                if (selectedVolume < 0)
                selectedVolume = 0;
            else if (selectedVolume > seekBarSound.getMax())
                selectedVolume = seekBarSound.getMax();
        }

        updateViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean changedByUser) {
        // Only user drags are taken; setProgress calls from updateViews are ignored so they cannot
        // overwrite selectedVolume.
        if (changedByUser) {
            selectedVolume = i;
            updateViews();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Implemented by the host activity to receive the stream and the volume, or Profile.NO_CHANGE,
     * chosen with Set.
     */
    interface VolumeChangeDialogListener {
        void onVolumeChanged(int stream, int volume);
    }


}
