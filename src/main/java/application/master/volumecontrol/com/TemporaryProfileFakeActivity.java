/*
 * Shows a dialog over the lock screen that lets the user have the ringer return to normal after a
 * chosen delay, or leave it as it is. openIfShould is the entry point: it checks the preference,
 * calls removeOtherTempProfiles, skips the UI when the ringer is already normal, and starts the
 * activity with the profile as an extra. The activity has no content of its own. Its nested
 * DialogFragment builds the dialog and reads the extra. On OK in time mode, it turns the profile
 * into a temporary, enabled one due at now plus the delay and has AutoProfilesService schedule it.
 * Dismissing or cancelling the dialog finishes the activity.
 */
package application.master.volumecontrol.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.autoprofiles.AutoProfileHelper;
import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.Trigger;
import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.Calendar;

public class TemporaryProfileFakeActivity extends BaseActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    private static final String TAG = "TemporaryProfileFA";
    private static final String SCREEN_NAME = "Temporary_Profile_Fake";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // The fragment reads EXTRA_PROFILE from this activity's intent. Launch through
        // openIfShould so the profile is attached; otherwise createAutoProfile falls back to a
        // fresh Profile. A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            new TemporaryProfileDialogFragment().show(getSupportFragmentManager(), "dialog");
        }
        // Called here as well, so the first launch closes open system dialogs too, not only a
        // re-delivered intent.
        onNewIntent(getIntent());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the window, and so the dialog, appear on top of the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Closes open system dialogs, such as the expanded notification shade, so they don't cover
        // this one.
        this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }


    /**
     * Both the dismiss and cancel paths end the activity, since it only hosts the dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Returns early when the user has turned the prompt off. The context may be of any kind;
     * callers that are not activities get FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openIfShould(Context con, Profile profileOfThisTempAuto) {
        VolumePrefs prefs = new VolumePrefs(con);
        if (!prefs.isShowTempProfile()) {
            return;
        }

        // Runs before the ringer check, so this call happens even when no dialog is shown.
        ProfilesData.getInstance(con).removeOtherTempProfiles(null);
        

        AudioManager audioManager = (AudioManager) con.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // If the ringer is already normal there is nothing to restore later, so no dialog is
        // started.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            Log.d(TAG, "Do not show ui, just move to normal");
            return;
        }

        Intent intent = new Intent(con, TemporaryProfileFakeActivity.class);
        if (!(con instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as a service or
            // receiver, needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Read back in createAutoProfile with getSerializable under the same key.
        intent.putExtra(EXTRA_PROFILE, profileOfThisTempAuto);
        con.startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Looks up its views in onStart. selectedIndex picks the delay from minutesArray, both for the
     * label on the time radio button and for the due time.
     */
    public static class TemporaryProfileDialogFragment extends DialogFragment {

        private AppCompatRadioButton radioButtonManual;
        private AppCompatRadioButton radioButtonTime;
        private TextView textViewBackIn;
        private AppCompatCheckBox checkBoxDontShowAgain;
        private Button buttonLessTime;
        private Button buttonMoreTime;
        /**
         * Index into minutesArray; 0 means 15 minutes. changeTime keeps it within 0..length-1.
         */
        int selectedIndex = 0;
        /**
         * Delays in minutes, in ascending order, which the clamping in changeTime and the button
         * enabling in updateViews rely on. There are 16 entries, from 15 minutes to 12 hours.
         */
        private int minutesArray[] = {15, 30, 45, 60, 90, 120, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720/*12h*/};

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(R.layout.temporary_profile_dialog_layout)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onOkClicked();
                        }
                    })
                    .setNegativeButton(R.string.auto_profiles_edit_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only records the event; the dialog still dismisses, which
                            // finishes the activity.
                            Analytics.sendAnalyticsEvent(getActivity(),
                                    SCREEN_NAME, "Temp_Profile", "Cancel", null);

                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Runs once the dialog is shown and its window exists, to paint it in the
                    // stored theme's background colour.
                    ThemeHelper.setAlertDialogBackground((AlertDialog) dialog, getContext());
                }
            });
            return dialog;
        }

        /**
         * Time mode creates the profile. Manual mode changes nothing on the device; when the box
         * is ticked it stores the preference that makes openIfShould return early from then on.
         */
        private void onOkClicked() {
            if (radioButtonTime.isChecked()) {
                createAutoProfile();
            } else {
                if(checkBoxDontShowAgain.isChecked()){
                    Analytics.sendAnalyticsEvent(getActivity(),
                            SCREEN_NAME, "Temp_Profile", "Dont_Show_Again", null);
                    new VolumePrefs(getActivity()).setShowTempProfile(false);
                }else{
                    Analytics.sendAnalyticsEvent(getActivity(),
                            SCREEN_NAME, "Temp_Profile", "Manual_OK", null);
                }                
            }
        }

        private void createAutoProfile() {
            Profile profile = null;
            try {
                // A launch without extras makes getExtras() return null and throw here, so the
                // catch starts from a new Profile instead.
                profile = (Profile) getActivity().getIntent().getExtras().getSerializable(EXTRA_PROFILE);
            } catch (Exception e) {
                profile = new Profile();
            }

            //Modify the existing profile to a proper one
            profile.setRingerProfile(AudioManager.RINGER_MODE_NORMAL);
            // The name comes from the ringer mode just set, so it is the label for normal mode.
            profile.setName(AutoProfileHelper.getRingerProfileString(getActivity(), profile.getRingerProfile()));
            profile.setTemporary(true);
            profile.setEnabled(true);
            profile.setIconId("alarm");
            // The due time is computed now, when OK is pressed, so it counts from the click, not
            // from when the "back in" text was last drawn.
            Calendar calendar = getCalendarForAlarm();
            boolean[] daysOfWeek = new boolean[]{false, false, false, false, false, false, false};
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one gives index 0..6. For
            // example, Saturday 23:50 plus 30 minutes gives Sunday 00:20, so only daysOfWeek[0] is
            // set and the trigger is 0:20.
            daysOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1] = true;
            profile.setTriger(new Trigger(calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), daysOfWeek));

            // The Trigger keeps only hour and minute, so seconds and milliseconds are cleared to
            // put the due time on that same whole minute.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            profile.setDueTime(calendar.getTimeInMillis());


            // Added at position 0, then scheduling is run again so the new profile's due time is
            // picked up.
            ProfilesData.getInstance(getActivity()).addProfile(profile, 0);
            AutoProfilesService.scheduleNextProfile(getActivity());
            Analytics.sendAnalyticsEvent(getActivity(),
                    SCREEN_NAME, "Temp_Profile", "Create_Temp_Profile", "" + minutesArray[selectedIndex]);

        }

        /**
         * Views are looked up here, after super.onStart() has shown the dialog. AlertDialog
         * inflates its content view and creates its buttons only when shown, so earlier lookups
         * would find nothing.
         */
        @Override
        public void onStart() {
            super.onStart();
            
            // Forward dismiss and cancel to the activity so it finishes; the null check covers a
            // fragment that is already detached.
            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(getActivity() != null){
                        ((TemporaryProfileFakeActivity) getActivity()).onDismiss(dialogInterface);
                    }
                }
            });
            getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(getActivity() != null) {
                        ((TemporaryProfileFakeActivity) getActivity()).onCancel(dialogInterface);
                    }
                }
            });

            radioButtonManual = (AppCompatRadioButton) getDialog().findViewById(R.id.radioButtonManual);
            // Only these listeners link the two radio buttons: checking one unchecks the other,
            // and only the check event refreshes the views.
            radioButtonManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        radioButtonTime.setChecked(false);
                        updateViews();
                    }
                }
            });
            ThemeHelper.setAppCompatCompoundButtonColors(radioButtonManual, getContext());

            radioButtonTime = (AppCompatRadioButton) getDialog().findViewById(R.id.radioButtonTime);
            radioButtonTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        radioButtonManual.setChecked(false);
                        updateViews();
                    }
                }
            });
            ThemeHelper.setAppCompatCompoundButtonColors(radioButtonTime, getContext());

            textViewBackIn = (TextView) getDialog().findViewById(R.id.textViewBackIn);

            checkBoxDontShowAgain = (AppCompatCheckBox) getDialog().findViewById(R.id.checkBoxDontShowAgain);
            ThemeHelper.setAppCompatCompoundButtonColors(checkBoxDontShowAgain, getContext());

            buttonLessTime = (Button) getDialog().findViewById(R.id.buttonLessTime);
            buttonMoreTime = (Button) getDialog().findViewById(R.id.buttonMoreTime);
            buttonLessTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTime(-1);
                }
            });
            buttonMoreTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTime(1);
                }
            });
            updateViews();
            updateBackInTexts();
        }

        /**
         * Any change of delay also switches to time mode. The index is clamped, so +1 at index 15
         * (720 minutes) stays at 15, and -1 at 0 stays at 0.
         */
        private void changeTime(int diff) {
            radioButtonTime.setChecked(true);
            selectedIndex += diff;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else if (selectedIndex >= minutesArray.length) {
                selectedIndex = minutesArray.length - 1;
            }
            updateViews();
        }

        private void updateViews() {
            // Manual mode hides the "back in" text and Cancel, leaving the checkbox and OK. Time
            // mode does the reverse.
            if (radioButtonManual.isChecked()) {
                textViewBackIn.setVisibility(View.INVISIBLE);
                checkBoxDontShowAgain.setVisibility(View.VISIBLE);
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            } else {
                textViewBackIn.setVisibility(View.VISIBLE);
                checkBoxDontShowAgain.setVisibility(View.INVISIBLE);
                // Unticked when leaving manual mode, so the box starts clear if the user switches
                // back.
                checkBoxDontShowAgain.setChecked(false);
                updateBackInTexts();
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            }

            // Both buttons are enabled first, then the one at the matching end of the array is
            // disabled. With 16 entries, at most one is disabled at a time.
            buttonLessTime.setEnabled(true);
            buttonMoreTime.setEnabled(true);
            if (selectedIndex == 0) {
                buttonLessTime.setEnabled(false);
            } else if (selectedIndex >= minutesArray.length - 1) {
                buttonMoreTime.setEnabled(false);
            }
        }

        private void updateBackInTexts() {
            // The "back in" time is now plus the selected delay, read again on each refresh.
            Calendar alarmCalendar = getCalendarForAlarm();
            textViewBackIn.setText(getString(R.string.temporary_profile_back_in,
                    AutoProfileHelper.getRingerProfileString(getActivity(), AudioManager.RINGER_MODE_NORMAL),
                    DateUtils.getFormatedTime(getActivity(), true, alarmCalendar.getTimeInMillis())));

            // Below two hours the delay is shown in minutes, 90 included. From 120 on it is shown
            // in whole hours, e.g. 180 / 60 = 3.
            String radioButtonText = getString(R.string.temporary_profile_for_minutes, minutesArray[selectedIndex]);
            if (minutesArray[selectedIndex] >= 120) {
                radioButtonText = getString(R.string.temporary_profile_for_hours, minutesArray[selectedIndex] / 60);
            }

            radioButtonTime.setText(radioButtonText);
        }

        /**
         * Current time plus the selected delay. Each call reads the clock again, so repeated calls
         * give later times.
         */
        private Calendar getCalendarForAlarm() {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, minutesArray[selectedIndex]);
            return c;
        }
    }
}
