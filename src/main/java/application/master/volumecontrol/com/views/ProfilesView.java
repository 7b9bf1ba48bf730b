/*
 * Shows the stored profiles as a row of icon tabs and a detail card for the selected one, with
 * actions to add, edit, delete, apply now and enable or disable scheduling.
 * createProfilesSelectors rebuilds the tabs from ProfilesData and picks a profile, selectProfile
 * highlights its tab and stores it in selectedProfile, and updateViews fills the card and switches
 * between the card and an empty-state panel. Every action handler works on selectedProfile, and
 * those that start activities or show dialogs need an activity given through setActivity. The
 * public no-argument updateViews is the entry point for refreshing after profiles change
 * elsewhere.
 */
package application.master.volumecontrol.com.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.volumecontrol.com.DeleteProfileConfirmationDialogFragment;
import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.TemporaryProfileFakeActivity;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.autoprofiles.AutoProfileEditActivity;
import application.master.volumecontrol.com.autoprofiles.AutoProfileHelper;
import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.autoprofiles.IconItem;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.ArrayList;
import java.util.List;

public class ProfilesView extends LinearLayout {

    private ImageView imageViewAddProfile;
    private LinearLayout layoutProfilesSelector;
    private TextView textViewProfileName;
    private TextView textViewProfileTimeAndDate;
    private TextView textViewProfileEdit;
    private TextView textViewProfileSet;
    private TextView textViewNextProfileTime;
    private TextView textViewEnabled;
    private SwitchCompat switchEnabled;
    private View layoutNoProfiles;
    private VolumePrefs volumePrefs;
    private ProfilesData profilesData;
    /**
     * Set only through setActivity; the add and edit handlers do nothing while it is null, and
     * delete needs it for the fragment manager.
     */
    private AppCompatActivity activity;
    /**
     * Tab icons in the same order as the profile list they were built from; selectProfile walks it
     * to reset every tab but the chosen one.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * The profile the card shows and every action works on; it is kept across rebuilds so the same
     * profile, matched by id, stays selected.
     */
    private Profile selectedProfile;
    private TextView textViewChangeRingtone;
    private TextView textViewChangeMedia;
    private TextView textViewChangeRingProfile;
    private View layoutChangeMedia;
    private View layoutChangeRingtone;
    private View layoutChangeRingProfile;
    private ImageView imageViewDeleteProfile;
    private View cardView;
    private View horizontalScrollView;

    public ProfilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfilesView(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: the data objects and child views must exist before listeners are attached and
     * before createProfilesSelectors reads the list and fills views. The closing updateViews(null)
     * leaves the card fields alone but still sets the next-profile line and the empty or non-empty
     * layout.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.profiles_view, this);
        if (!this.isInEditMode()) {
            volumePrefs = new VolumePrefs(getContext());
            profilesData = ProfilesData.getInstance(getContext());
            initViews();
            initListeners();
            createProfilesSelectors();
            updateViews(null);
        }
    }

    /**
     * Rebuilds the tab row from scratch and reselects a profile. With no profiles, no tab is
     * created, nothing is selected and selectedProfile keeps its previous value.
     */
    private void createProfilesSelectors() {
        layoutProfilesSelector.removeAllViews();
        imageViews.clear();
        Profile profileToSelect = selectedProfile;
        ImageView imageViewToSelect = null;
        ArrayList<Profile> profiles = profilesData.getListOfProfiles();
        if (profiles.size() > 0) {
            for (final Profile profile : profiles) {
                // Inflated without a parent and then added, so the tab gets this row's default
                // layout params instead of those on the XML root.
                FrameLayout layout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.profiles_view_profile_selector, null);
                layoutProfilesSelector.addView(layout);
                final ImageView imageView = (ImageView) layout.findViewById(R.id.imageViewProfileSelector);
                imageViews.add(imageView);
                imageView.setImageResource(IconItem.Factory.getIconItem(profile).getResID());
                // profile and imageView are final locals, so each click listener keeps its own
                // tab's pair.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectProfile(profile, imageView);
                    }
                });
                // If nothing was selected, the first profile is taken and later profiles are
                // compared with its id. Otherwise the tab whose id matches is kept: with ids 1, 2,
                // 3 and selected id 2, the second tab is chosen. If ids repeat, the last matching
                // tab wins.
                if (profileToSelect == null || profileToSelect.getId() == profile.getId()) {
                    profileToSelect = profile;
                    imageViewToSelect = imageView;
                }
            }
            // A selected profile whose id is no longer in the list (say id 5 after deletion)
            // leaves imageViewToSelect null, so the else branch falls back to the first profile.
            if (profileToSelect != null && imageViewToSelect != null) {
                selectProfile(profileToSelect, imageViewToSelect);
            } else {
                selectProfile(profiles.get(0), imageViews.get(0));
            }
        }
    }

    /**
     * Setting selectedProfile before updateViews matters: a switch change triggered inside
     * updateViews reaches onSwitchEnableChange, which reads selectedProfile.
     */
    private void selectProfile(Profile profile, ImageView imageView) {
        selectedProfile = profile;
        for (ImageView iv : imageViews) {
            if (iv != imageView) {
                setTabImageViewNotSelected(iv);
            }
        }
        setTabImageViewSelected(imageView);
        updateViews(profile);
    }

    private void setTabImageViewSelected(ImageView iv) {
        iv.setBackgroundResource(R.drawable.tab_background_selected);
        iv.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));
    }

    private void setTabImageViewNotSelected(ImageView iv) {
        iv.setBackgroundResource(R.drawable.tab_background);
        iv.setColorFilter(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void initListeners() {
        imageViewAddProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Analytics.sendAnalyticsEvent(getContext(), "Main", "add", "pressed", "");
                    Intent intent = new Intent(activity, AutoProfileEditActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        // Tapping the empty-state panel does the same as the add button: it opens the editor with
        // no profile extra.
        layoutNoProfiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Analytics.sendAnalyticsEvent(getContext(), "Main", "add", "pressed", "");
                    Intent intent = new Intent(activity, AutoProfileEditActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        // Fires both for user taps and for setChecked calls that change the state, including the
        // one in updateViews when switching to a profile with a different enabled flag. In that
        // case the new profile's own value is written back and saved again.
        switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchEnableChange();
            }
        });
        // Toggles through the switch so the label and the switch share the single save path in
        // onSwitchEnableChange.
        textViewEnabled.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEnabled.setChecked(!switchEnabled.isChecked());
            }
        });
        textViewProfileEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfile();
            }
        });
        textViewProfileSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setProfile();
            }
        });
        imageViewDeleteProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteProfileClicked();
            }
        });
    }

    /**
     * Requires setActivity to have been called before the click, since activity is used here with
     * no null check.
     */
    private void onDeleteProfileClicked() {
        if (selectedProfile != null) {
            DeleteProfileConfirmationDialogFragment.show(selectedProfile, activity.getSupportFragmentManager());
        }
    }

    /**
     * Applies the selected profile immediately, passing null as the third argument to
     * activateProfile, then passes the same profile on to TemporaryProfileFakeActivity.
     */
    private void setProfile() {
        if (selectedProfile != null) {
            AutoProfileHelper.activateProfile(getContext(), selectedProfile, null);
            TemporaryProfileFakeActivity.openIfShould(getContext(), selectedProfile);
        }
    }

    /**
     * The profile is changed and saved before rescheduling and before updateViews redraws the
     * colours and the next-profile line from the new state.
     */
    private void onSwitchEnableChange() {
        if (selectedProfile != null) {
            selectedProfile.setEnabled(switchEnabled.isChecked());
            profilesData.saveProfile(selectedProfile);
            AutoProfilesService.scheduleNextProfile(getContext());
            updateViews(selectedProfile);
        }
    }

    /**
     * Temporary profiles cannot be edited and only show a toast. Others are handed to the editor
     * as an intent extra, which requires Profile to be Serializable or Parcelable.
     */
    private void editProfile() {
        if (activity != null && selectedProfile != null) {
            if (selectedProfile.isTemporary()) {
                Toast.makeText(activity, getContext().getString(R.string.auto_profile_edit_temp_error), Toast.LENGTH_SHORT).show();
            } else {
                Analytics.sendAnalyticsEvent(getContext(), "Main", "edit", "pressed", selectedProfile.getName());
                Intent intent = new Intent(activity, AutoProfileEditActivity.class);
                intent.putExtra(AutoProfileEditActivity.EXTRA_PROFILE_TO_EDIT, selectedProfile);
                activity.startActivity(intent);
            }
        }
    }

    private void initViews() {
        imageViewAddProfile = (ImageView) findViewById(R.id.imageViewAddProfile);
        layoutProfilesSelector = (LinearLayout) findViewById(R.id.layoutProfilesSelector);
        textViewProfileName = (TextView) findViewById(R.id.textViewProfileName);
        textViewNextProfileTime = (TextView) findViewById(R.id.textViewNextProfileTime);
        textViewProfileEdit = (TextView) findViewById(R.id.textViewProfileEdit);
        textViewProfileSet = (TextView) findViewById(R.id.textViewProfileSet);
        textViewProfileTimeAndDate = (TextView) findViewById(R.id.textViewProfileTimeAndDate);
        textViewEnabled = (TextView) findViewById(R.id.textViewEnabled);
        switchEnabled = (SwitchCompat) findViewById(R.id.switchEnabled);
        layoutNoProfiles = findViewById(R.id.layoutNoProfiles);
        textViewChangeRingtone = (TextView) findViewById(R.id.textViewChangeRingtone);
        textViewChangeMedia = (TextView) findViewById(R.id.textViewChangeMedia);
        textViewChangeRingProfile = (TextView) findViewById(R.id.textViewChangeRingProfile);
        layoutChangeMedia = findViewById(R.id.layoutChangeMedia);
        layoutChangeRingtone = findViewById(R.id.layoutChangeRingtone);
        layoutChangeRingProfile = findViewById(R.id.layoutChangeRingProfile);
        imageViewDeleteProfile = (ImageView) findViewById(R.id.imageViewDeleteProfile);
        cardView = findViewById(R.id.cardView);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);
    }

    /**
     * A null profile skips every card field, while the next-profile line and the empty-state
     * switch below always refresh. The card visibility depends only on whether the list is empty,
     * not on the argument.
     */
    public void updateViews(@Nullable Profile profile) {

        if (profile != null) {
            textViewProfileName.setText(profile.getName());

            // This setChecked can trigger the switch listener when the state changes; see the
            // listener in initListeners.
            switchEnabled.setChecked(profile.isEnabled());
            // The thumb, the label and the schedule text all use the theme's active colour for on
            // or scheduled and its passive colour otherwise.
            switchEnabled.setThumbTintList(profile.isEnabled() ?
                    ColorStateList.valueOf(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active)) :
                    ColorStateList.valueOf(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive)));
            textViewEnabled.setTextColor(profile.isEnabled() ?
                            ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active) :
                            ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive)
            );
            textViewEnabled.setText(profile.isEnabled() ?
                    R.string.profiles_view_auto_enabled :
                    R.string.profiles_view_auto_disabled);
            textViewProfileTimeAndDate.setText(AutoProfileHelper.getScheduleString(getContext(), profile));
            textViewProfileTimeAndDate.setTextColor(profile.isScheduled() ?
                            ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active) :
                            ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive)
            );
            // A value equal to Profile.NO_CHANGE means the profile leaves that setting alone, so
            // its row is hidden instead of showing a value.
            if (profile.getMediaVolume() == Profile.NO_CHANGE) {
                layoutChangeMedia.setVisibility(GONE);
            } else {
                layoutChangeMedia.setVisibility(VISIBLE);
                textViewChangeMedia.setText(profile.getMediaVolumePercentage(getContext()) + "%");
            }
            if (profile.getRingerVolume() == Profile.NO_CHANGE) {
                layoutChangeRingtone.setVisibility(GONE);
            } else {
                layoutChangeRingtone.setVisibility(VISIBLE);
                textViewChangeRingtone.setText(profile.getRingerVolumePercentage(getContext()) + "%");
            }
            if (profile.getRingerProfile() == Profile.NO_CHANGE) {
                layoutChangeRingProfile.setVisibility(GONE);
            } else {
                layoutChangeRingProfile.setVisibility(VISIBLE);
                textViewChangeRingProfile.setText(AutoProfileHelper.getRingerProfileString(getContext(), profile.getRingerProfile()));
            }
        }
        updateNextProfileTime();
        // The profile list is read again here, so this check reflects the stored data even when no
        // profile argument was passed.
        if (profilesData.getListOfProfiles().size() > 0) {
            layoutNoProfiles.setVisibility(View.GONE);
            horizontalScrollView.setVisibility(View.VISIBLE);
            cardView.setVisibility(VISIBLE);
        } else {
            layoutNoProfiles.setVisibility(View.VISIBLE);
            horizontalScrollView.setVisibility(View.GONE);
            cardView.setVisibility(GONE);
        }
    }

    private void updateNextProfileTime() {
        // Shows the next active profile's name and when it runs, or that there is none.
        Profile nextProfile = profilesData.getNextActiveProfile();
        if (nextProfile != null) {
            textViewNextProfileTime.setText(AutoProfileHelper.getNextProfileString(getContext(), nextProfile));
            textViewNextProfileTime.setTextColor(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_active));
        } else {
            textViewNextProfileTime.setText(R.string.notification_auto_profile_no_profiles_text);
            textViewNextProfileTime.setTextColor(ThemeHelper.getColorFromAttr(getContext(), R.attr.theme_passive));
        }
    }

    /**
     * createProfilesSelectors already calls updateViews for a selected profile. This second call
     * is what switches to the empty-state panel when the list is empty and nothing got selected.
     */
    public void updateViews() {
        createProfilesSelectors();
        updateViews(selectedProfile);
    }
}
