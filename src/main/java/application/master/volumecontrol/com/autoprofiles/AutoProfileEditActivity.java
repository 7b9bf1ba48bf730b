/*
 * Lets the user create or edit one auto profile. The profile comes from the intent extra in edit
 * mode, or is a new one set for the current hour and minute on all seven days. The time picker,
 * the icon row, the notification checkbox and the two change dialogs write straight into that
 * in-memory profile; the dialogs report back through onProfileChanged and onVolumeChanged, which
 * redraw the five change rows. The name and the day checkboxes are read only when Save is pressed.
 * Save stores the profile through ProfilesData, then either schedules the next profile or rebuilds
 * the notification, and finishes; Cancel finishes without touching ProfilesData.
 */
package application.master.volumecontrol.com.autoprofiles;

import android.app.TimePickerDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import application.master.volumecontrol.com.BaseActivity;
import application.master.volumecontrol.com.NotificationManager;
import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.Trigger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Is the click listener for all five change rows and the callback target for both change dialogs,
 * so every edit lands on the profile field.
 */
public class AutoProfileEditActivity extends BaseActivity implements View.OnClickListener, AutoProfileChangeProfileDialogFragment.ProfileChangeDialogListener, AutoProfileChangeVolumeDialogFragment.VolumeChangeDialogListener {

    private static final String SCREEN_NAME = "Auto_Profile_Edit";
    public static final String EXTRA_PROFILE_TO_EDIT = "EXTRA_PROFILE_TO_EDIT";
    private String TAG = "AutoProfileEditActivity";
    /**
     * Index i of this array, of dayTextViewIds and of the trigger's days array all refer to the
     * same weekday, so the three must keep the same length and order.
     */
    int[] dayCheckBoxIds = {R.id.checkBoxDay1, R.id.checkBoxDay2, R.id.checkBoxDay3, R.id.checkBoxDay4, R.id.checkBoxDay5, R.id.checkBoxDay6, R.id.checkBoxDay7};
    private TextView textViewTime;

    private EditText editTextName;
    private AppCompatCheckBox checkBoxShowInNotification;
    private Profile profile;
    /**
     * Captured when the activity is constructed. It is read only to give a new profile its default
     * hour and minute.
     */
    private Date date = new Date();
    /**
     * True only when the intent carried a profile. It decides whether saveProfile replaces an
     * existing entry or inserts a new one.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_profile_edit_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_PROFILE_TO_EDIT)) {
            profile = (Profile) getIntent().getSerializableExtra(EXTRA_PROFILE_TO_EDIT);
            editMode = true;
        } else {
            profile = new Profile();
            // A new profile fires at the moment the screen opened, on every day of the week, until
            // the user changes it.
            profile.setTriger(new Trigger(date.getHours(), date.getMinutes(), new boolean[]{true, true, true, true, true, true, true}));
        }
        editTextName = findViewById(R.id.editTextName);
        textViewTime = findViewById(R.id.textViewTime);
        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "time", "pressed", "");
                openSelectTimeDialog();
            }
        });

        // The views are filled from the profile before any listener is attached, so the initial
        // values neither log analytics events nor write back into the profile.
        editTextName.setText(profile.getName());
        updateTimeView();
        updateChangeItems();
        updateDaysView();
        findViewById(R.id.textViewSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "save", "pressed", "");
                saveProfile();
                finish();
            }
        });
        findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "cancel", "pressed", "");
                finish();
            }
        });

        checkBoxShowInNotification = findViewById(R.id.checkBoxShowInNotification);
        // The checked state is set before the listener is registered, so loading a profile does
        // not log a change event.
        checkBoxShowInNotification.setChecked(profile.isShowInNotification());
        checkBoxShowInNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Analytics.sendAnalyticsEvent(AutoProfileEditActivity.this, SCREEN_NAME, "change_item_show_in_notification", b + "", "");
                profile.setShowInNotification(b);
            }
        });
        ThemeHelper.setAppCompatCompoundButtonColors(checkBoxShowInNotification, this);
        layoutIcons = findViewById(R.id.layoutIcons);
        // Must run after layoutIcons is assigned, because createIcons adds every icon view to that
        // group.
        createIcons();
    }

    private ViewGroup layoutIcons;

    /**
     * Adds one tinted image per icon in list order and keeps each one in iconViews for
     * clearAllIcons. A tap sets every icon to the passive tint, stores the tapped icon's id and
     * tints that one active, so only one icon is highlighted at a time.
     */
    private void createIcons() {
        for (final IconItem icon : IconItem.Factory.getIconList()) {
            final ImageView iconView = (ImageView) LayoutInflater.from(this).inflate(R.layout.edit_profile_icon_image_view, layoutIcons, false);
            iconView.setImageResource(icon.getResID());
            iconView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
            layoutIcons.addView(iconView);
            iconViews.add(iconView);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllIcons();
                    profile.setIconId(icon.getId());
                    iconView.setColorFilter(ThemeHelper.getColorFromAttr(AutoProfileEditActivity.this, R.attr.theme_active));
                }
            });

            // When the profile has no icon yet, the first icon in the list is assigned. Every
            // later pass sees a set id and skips this, so the first icon becomes the default and
            // is highlighted.
            if (profile.getIconId() == null || profile.getIconId().equals("")) {
                profile.setIconId(icon.getId());
            }
            if (icon.getId().equals(profile.getIconId())) {
                iconView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_active));
            }
        }
    }

    private void clearAllIcons() {
        for (ImageView iconView : iconViews) {
            iconView.setColorFilter(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
        }
    }

    /**
     * Checkbox i shows days[i]. The labels pass i + 1 to DateUtils.getDayOfWeekString, which
     * counts Sunday as 1, so index 0 is labelled Sunday and index 6 Saturday.
     */
    private void updateDaysView() {
        for (int i = 0; i < dayCheckBoxIds.length; i++) {
            CheckBox checkBox = findViewById(dayCheckBoxIds[i]);
            checkBox.setChecked(profile.getTriger().getDays()[i]);
        }
        for (int i = 0; i < dayTextViewIds.length; i++) {
            TextView textView = findViewById(dayTextViewIds[i]);
            textView.setText(DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_MEDIUM));
        }
    }

    int[] dayTextViewIds = {R.id.textViewDay1, R.id.textViewDay2, R.id.textViewDay3, R.id.textViewDay4, R.id.textViewDay5, R.id.textViewDay6, R.id.textViewDay7};

    List<ImageView> iconViews = new ArrayList<>();

    /**
     * Collects the fields that are edited only on the form, stores the profile, then refreshes the
     * schedule or the notification. A name that is empty or only spaces becomes "No Name"; any
     * other name is stored as typed, including its surrounding spaces.
     */
    private void saveProfile() {
        String name = editTextName.getText().toString();
        if (name.trim().equals("")) {
            name = "No Name";
        }
        profile.setName(name);
        // The loop runs over dayTextViewIds.length but reads dayCheckBoxIds, which works only
        // because both arrays hold seven entries. Each checkbox state is written into the array
        // returned by getDays.
        for (int i = 0; i < dayTextViewIds.length; i++) {
            CheckBox checkBox = findViewById(dayCheckBoxIds[i]);
            profile.getTriger().getDays()[i] = checkBox.isChecked();
        }
        Analytics.sendAnalyticsEvent(this, SCREEN_NAME, "profile", "save", profile.toString());
        Log.d(TAG, profile.toString());
        ProfilesData profilesData = ProfilesData.getInstance(getApplicationContext());
        // An edited profile replaces its stored entry, while a new one is inserted at position 0
        // of the list.
        if (editMode) {
            profilesData.saveProfile(profile);
        } else {
            profilesData.addProfile(profile, 0);
        }
        // An enabled profile triggers a reschedule of the next run. A disabled one only has the
        // notification rebuilt.
        if (profile.isEnabled()) {
            AutoProfilesService.scheduleNextProfile(getApplicationContext());
        } else {
            NotificationManager notificationManager = new NotificationManager(getApplicationContext());
            notificationManager.createNotification();
        }
    }

    private void updateTimeView() {
        String formatedTime = application.master.volumecontrol.com.DateUtils.getFormatedTime(getApplicationContext(), profile.getTriger().getHour(), profile.getTriger().getMinutes(), false);
        textViewTime.setText(formatedTime);
    }

    /**
     * Redraws all five rows from the profile. A row's subtitle gets the active colour when its
     * field differs from Profile.NO_CHANGE and the passive colour otherwise.
     */
    private void updateChangeItems() {
        updateChangeItems(R.id.autoProfileChangeItemProfile, R.string.ringer_profile, getProfileSubText(), profile.getRingerProfile() != Profile.NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemMediaVolume, R.string.setting_text_show_media_volume, getVolumeSubText(AudioManager.STREAM_MUSIC, profile.getMediaVolume()), profile.getMediaVolume() != Profile.NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemRingerVolume, R.string.setting_text_show_ringer_volume, getVolumeSubText(AudioManager.STREAM_RING, profile.getRingerVolume()), profile.getRingerVolume() != Profile.NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemNotificationVolume, R.string.setting_text_show_notification_volume, getVolumeSubText(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume()), profile.getNotificationVolume() != Profile.NO_CHANGE);
        updateChangeItems(R.id.autoProfileChangeItemSettingsVolume, R.string.setting_text_show_system_volume, getVolumeSubText(AudioManager.STREAM_SYSTEM, profile.getSystemVolume()), profile.getSystemVolume() != Profile.NO_CHANGE);
    }

    /**
     * Called again after every dialog result. Setting the same click listener again each time has
     * no further effect.
     */
    private void updateChangeItems(int layoutId, int title, String subTitle, boolean active) {
        final View view = findViewById(layoutId);
        TextView textViewSubTitle = view.findViewById(R.id.textViewSubTitle);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        textViewSubTitle.setText(subTitle);
        if (active) {
            textViewSubTitle.setTextColor(ThemeHelper.getColorFromAttr(this, R.attr.theme_active));
        } else {
            textViewSubTitle.setTextColor(ThemeHelper.getColorFromAttr(this, R.attr.theme_passive));
        }
        view.setOnClickListener(this);
    }

    /**
     * The picker opens at the trigger's current hour and minute and uses the 24-hour clock when
     * DateUtils.is24 says so. On confirm it writes both values into the trigger and redraws the
     * time label.
     */
    private void openSelectTimeDialog() {
        TimePickerDialog dialog = new TimePickerDialog(this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                profile.getTriger().setMinutes(min);
                profile.getTriger().setHour(hour);
                updateTimeView();
            }
        }, profile.getTriger().getHour(), profile.getTriger().getMinutes(), application.master.volumecontrol.com.DateUtils.is24(getApplicationContext()));

        dialog.setTitle(getString(R.string.auto_profile_edit_time_dialog_title));
        dialog.show();
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes back through onBackPressed, which leaves without saving, the same as
        // Cancel.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Opens the matching dialog, seeded with the profile's current value for that row. If the id
     * matches no row, no dialog opens and the event is sent as "change_item_" with an empty
     * suffix.
     */
    @Override
    public void onClick(View view) {
        String item = "";
        if (view.getId() == R.id.autoProfileChangeItemProfile) {
            item = "profile";
            AutoProfileChangeProfileDialogFragment.newInstance(profile.getRingerProfile()).show(getSupportFragmentManager(), "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemMediaVolume) {
            item = "media";
            AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_MUSIC, profile.getMediaVolume()).show(getSupportFragmentManager(), "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemRingerVolume) {
            item = "ringer";
            AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_RING, profile.getRingerVolume()).show(getSupportFragmentManager(), "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemNotificationVolume) {
            item = "notification";
            AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume()).show(getSupportFragmentManager(), "dialog");
        } else if (view.getId() == R.id.autoProfileChangeItemSettingsVolume) {
            item = "system";
            AutoProfileChangeVolumeDialogFragment.newInstance(AudioManager.STREAM_SYSTEM, profile.getSystemVolume()).show(getSupportFragmentManager(), "dialog");
        }
        Analytics.sendAnalyticsEvent(this, SCREEN_NAME, "change_item_" + item, "pressed", "");
    }

    /**
     * Shows the stored volume index as a share of the stream's maximum, cut down to a whole
     * number. For example, index 5 on a stream whose maximum is 7 gives 5 / 7 * 100 = 71.4, shown
     * as "71%".
     */
    private String getVolumeSubText(int volumeType, int volume) {
        String noChange = getString(R.string.auto_profiles_edit_no_change);
        if (volume == Profile.NO_CHANGE) {
            return noChange;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return "" + (int) ((float) volume / audioManager.getStreamMaxVolume(volumeType) * 100f) + "%";
    }

    @Override
    public void onProfileChanged(int ringerProfile) {
        profile.setRingerProfile(ringerProfile);
        updateChangeItems();
    }

    /**
     * Any value other than the three ringer modes, including Profile.NO_CHANGE, falls to the
     * default branch and shows the no-change text.
     */
    public String getProfileSubText() {
        int ringerMode = profile.getRingerProfile();
        String noChange = getString(R.string.auto_profiles_edit_no_change);
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                return getString(R.string.ringer_profile_normal);
            case AudioManager.RINGER_MODE_SILENT:
                return getString(R.string.ringer_profile_silent);

            case AudioManager.RINGER_MODE_VIBRATE:
                return getString(R.string.ringer_profile_vibrate);
            default:
                return noChange;
        }
    }

    @Override
    public void onVolumeChanged(int type, int volume) {
        // An unknown stream type changes nothing, but the rows are still redrawn.
        switch (type) {
            case AudioManager.STREAM_SYSTEM:
                profile.setSystemVolume(volume);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                profile.setNotificationVolume(volume);
                break;
            case AudioManager.STREAM_RING:
                profile.setRingerVolume(volume);
                break;
            case AudioManager.STREAM_MUSIC:
                profile.setMediaVolume(volume);
                break;
        }
        updateChangeItems();
    }
}
