/*
 * Shows a dialog where the user picks a ringer mode for an auto profile: normal sound, silent,
 * vibrate, or a "no change" checkbox. The starting choice comes in through the fragment arguments
 * set by newInstance, and onCreateDialog copies it into selectedProfile. Taps on the three icons
 * and the checkbox go through onClick, which updates selectedProfile and then calls updateViews to
 * recolor the icons and set the checkbox. Pressing Set reports selectedProfile to the host
 * activity if it implements ProfileChangeDialogListener, and both buttons send an analytics event.
 */
package application.master.volumecontrol.com.autoprofiles;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.data.Profile;

public class AutoProfileChangeProfileDialogFragment extends DialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {


    /**
     * Arguments key holding the ringer mode, or Profile.NO_CHANGE, that the dialog opens with.
     */
    private static final String EXTRA_PROFILE = "EXTRA_PROFILE";

    private AppCompatCheckBox checkBoxNoChange;
    /**
     * Current choice: one of the AudioManager RINGER_MODE constants, or any other value, which
     * updateViews treats as no change.
     */
    private int selectedProfile;
    private ImageButton imageButtonMute;
    private ImageButton imageButtonSound;
    private ImageButton imageButtonVibration;
    /**
     * Factory to use instead of the constructor, so the starting value lives in the arguments
     * bundle, which the framework keeps when it recreates the fragment.
     */
    static AutoProfileChangeProfileDialogFragment newInstance(int selectedProfile) {
        AutoProfileChangeProfileDialogFragment fragment = new AutoProfileChangeProfileDialogFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_PROFILE, selectedProfile);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the starting choice each time the dialog is built; later taps only change the
        // field.
        selectedProfile = getArguments().getInt(EXTRA_PROFILE);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(R.layout.auto_profile_edit_proflie_dialog_layout)
                .setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Analytics.sendAnalyticsEvent(getActivity(), null, "change_profile_dialog", "cancel", "");
                    }
                });

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.auto_profiles_edit_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Send the positive button event back to the host activity
                Analytics.sendAnalyticsEvent(getActivity(), null, "change_profile_dialog", "set", "" + selectedProfile);
                // The host is optional: without the listener, the choice only reaches analytics
                // and the dialog closes.
                if (getActivity() instanceof ProfileChangeDialogListener)
                    ((ProfileChangeDialogListener) getActivity()).onProfileChanged(selectedProfile);
            }
        });

        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // The background is themed on show, once the AlertDialog has built its window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ThemeHelper.setAlertDialogBackground((AlertDialog) dialogInterface, getContext());
            }
        });

        return dialog;
    }


    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the views from the layout given to setView can only
        // be looked up after it.
        super.onStart();


        checkBoxNoChange = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxNoChange);

        ThemeHelper.setAppCompatCompoundButtonColors(checkBoxNoChange, getContext());

        imageButtonVibration = (ImageButton) getDialog().findViewById(R.id.imageButtonVibration);
        imageButtonMute = (ImageButton) getDialog().findViewById(R.id.imageButtonMute);
        imageButtonSound = (ImageButton) getDialog().findViewById(R.id.imageButtonSound);

        checkBoxNoChange.setOnClickListener(this);
        imageButtonVibration.setOnClickListener(this);
        imageButtonMute.setOnClickListener(this);
        imageButtonSound.setOnClickListener(this);

        updateViews();
    }


    /**
     * Redraws from selectedProfile alone: every icon is first reset to the passive color and the
     * box is unchecked, then exactly one is marked. For example, RINGER_MODE_SILENT colors only
     * the mute icon, while Profile.NO_CHANGE matches no branch and checks the box.
     */
    public void updateViews() {

        int selectedColor = ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active);
        int notSelectedColor = ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive);

        checkBoxNoChange.setChecked(false);
        imageButtonSound.setColorFilter(notSelectedColor);
        imageButtonMute.setColorFilter(notSelectedColor);
        imageButtonVibration.setColorFilter(notSelectedColor);


        if (selectedProfile == AudioManager.RINGER_MODE_NORMAL) {
            imageButtonSound.setColorFilter(selectedColor);
        } else if (selectedProfile == AudioManager.RINGER_MODE_SILENT) {
            imageButtonMute.setColorFilter(selectedColor);
        } else if (selectedProfile == AudioManager.RINGER_MODE_VIBRATE) {
            imageButtonVibration.setColorFilter(selectedColor);
        } else {
            checkBoxNoChange.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {

        if (view == imageButtonSound) {
            selectedProfile = AudioManager.RINGER_MODE_NORMAL;
        } else if (view == imageButtonMute) {
            selectedProfile = AudioManager.RINGER_MODE_SILENT;
        } else if (view == imageButtonVibration) {
            selectedProfile = AudioManager.RINGER_MODE_VIBRATE;
        }  else if (view == checkBoxNoChange) {
            // The box has already toggled by the time the click arrives; unchecking it falls back
            // to normal sound rather than leaving nothing chosen.
            if (checkBoxNoChange.isChecked()) {
                selectedProfile = Profile.NO_CHANGE;
            }
            else
                selectedProfile = AudioManager.RINGER_MODE_NORMAL;

        }

        updateViews();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    /**
     * Implemented by the host activity to receive the ringer mode chosen with Set.
     */
    interface ProfileChangeDialogListener {
        void onProfileChanged(int profile);
    }
}
