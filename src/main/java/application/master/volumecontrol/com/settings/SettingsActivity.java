/*
 * Shows the settings screen as a RecyclerView list that onCreate builds once from the current
 * preference values, and handles row taps through an anonymous listener given to the adapter. The
 * listener tells which row was tapped by comparing the passed item with the item fields that
 * createSettingsItems fills in, so those fields and the list must hold the same objects. A toggle
 * flips the item's state, logs an analytics event and writes the matching preference. For the
 * notification-related toggles it also rebuilds or removes the status notification. A theme pick
 * saves the theme and restarts the activity.
 */
package application.master.volumecontrol.com.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import application.master.volumecontrol.com.BaseActivity;
import application.master.volumecontrol.com.InfoDialogFragment;
import application.master.volumecontrol.com.NotificationManager;
import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity
{
    /**
     * Used as the analytics category for every event this screen sends and returned by
     * getScreenName.
     */
    private static final String SCREEN_NAME = "Settings";

    private RecyclerView recyclerViewSettings;
    private SettingsAdapter settingsAdapter;
    /**
     * Each checkbox field holds the exact object placed in the list, because the listener tells
     * rows apart by reference, not by name or position.
     */
    private SettingsListCheckBoxItem showNotificationCheckBoxItem;
    private SettingsListCheckBoxItem onStartCheckBoxItem;
    private SettingsListCheckBoxItem playSoundCheckBoxItem;
    private SettingsListCheckBoxItem showProfilesInNotificationCheckBoxItem;
    private SettingsListCheckBoxItem showAutoProfilesInNotificationCheckBoxItem;
    private SettingsListCheckBoxItem showTempProfileCheckBoxItem;

    /**
     * Clickable rows are matched by reference in the same way, and they carry no checked state.
     */
    private SettingsListClickbleItem infoClickbleItem;
    private SettingsListClickbleItem moreYappsClickbleItem;
    private SettingsListClickbleItem rateClickbleItem;
    private SettingsListClickbleItem removeAdsClickbleItem;

    private SettingsListCheckBoxItem shouldMuteMediaOnSilentVibrateProfileCheckBoxItem;

    /**
     * Created when the field is initialised but only called from row taps, which come after
     * onCreate has set settingsAdapter and the item fields.
     */
    private SettingsAdapter.SettingsAdapterListener settingsAdapterListener = new SettingsAdapter.SettingsAdapterListener()
                                                                                   {
                                                                                       @Override
                                                                                       public void onCheckBoxItemClicked( SettingsListItemBase item )
                                                                                       {
                                                                                           // Only CheckBoxViewHolder routes rows here, so the
                                                                                           // cast holds for every item that reaches this
                                                                                           // method.
                                                                                           SettingsListCheckBoxItem checkBoxItem = (SettingsListCheckBoxItem) item;
                                                                                           boolean wasChecked = checkBoxItem.isChecked();
                                                                                           // The model is flipped first so every step below
                                                                                           // reads the new value. For example, a row shown
                                                                                           // checked becomes false and the event value becomes
                                                                                           // "to_false".
                                                                                           checkBoxItem.setIsChecked(!wasChecked);
                                                                                           Analytics.sendAnalyticsEvent(getApplicationContext(),
                                                                                                              SCREEN_NAME,
                                                                                                              "Option_Pressed",
                                                                                                              item.getAnalyticsName(),
                                                                                                              "to_"+checkBoxItem.isChecked());

                                                                                           // Starts true and is cleared by each branch whose
                                                                                           // preference does not affect the notification. Only
                                                                                           // the show-notification toggle and the two
                                                                                           // profile-visibility toggles leave it true.
                                                                                           boolean wasNotificationUpdated = true;
                                                                                           if( item == showNotificationCheckBoxItem )
                                                                                           {
                                                                                               // Turning this off makes updateNotification below
                                                                                               // remove the notification instead of creating it.
                                                                                               volumePrefs.setNotificationBarActive( checkBoxItem.isChecked() );
                                                                                           } else if( item == onStartCheckBoxItem )
                                                                                           {
                                                                                               wasNotificationUpdated = false;
                                                                                               volumePrefs.setOnStartUpActive( checkBoxItem.isChecked() );
                                                                                           } else if( item == playSoundCheckBoxItem )
                                                                                           {
                                                                                               wasNotificationUpdated = false;
                                                                                               volumePrefs.setPlaySoundOnUpdate( checkBoxItem.isChecked() );
                                                                                           } else if( item == showProfilesInNotificationCheckBoxItem )
                                                                                           {
                                                                                               volumePrefs.setNotificationProfileViewVisible( checkBoxItem.isChecked() );
                                                                                           } else if( item == showAutoProfilesInNotificationCheckBoxItem )
                                                                                           {
                                                                                               volumePrefs.setNotificationAutoProfileViewVisible( checkBoxItem.isChecked() );
                                                                                           } else if( item == showTempProfileCheckBoxItem )
                                                                                           {
                                                                                               wasNotificationUpdated = false;
                                                                                               volumePrefs.setShowTempProfile( checkBoxItem.isChecked() );
                                                                                           } else if ( item == shouldMuteMediaOnSilentVibrateProfileCheckBoxItem )
                                                                                           {
                                                                                               wasNotificationUpdated = false;
                                                                                               volumePrefs.setShouldMuteMediaOnSilentVibrate( checkBoxItem.isChecked() );
                                                                                           } else
                                                                                           {
                                                                                               // An unmatched item still has its model flipped and
                                                                                               // redrawn but writes no preference.
                                                                                               wasNotificationUpdated = false;
                                                                                           }
                                                                                           // Redraws every row so the checkbox shows the
                                                                                           // flipped model, since the adapter sets checkbox
                                                                                           // state from the item and not from the widget.
                                                                                           settingsAdapter.notifyDataSetChanged();

                                                                                           // This runs after the pref write, because
                                                                                           // updateNotification() reads
                                                                                           // volumePrefs.isNotificationBarActive() to decide between
                                                                                           // create and remove.
                                                                                           if( wasNotificationUpdated )
                                                                                               updateNotification();
                                                                                       }

                                                                                       @Override
                                                                                       public void onClickbleItemClicked( SettingsListItemBase item )
                                                                                       {
                                                                                           // Logged for every clickable row before dispatch,
                                                                                           // including rows that then do nothing.
                                                                                           Analytics.sendAnalyticsEvent(getApplicationContext(),
                                                                                                              SCREEN_NAME,
                                                                                                              "Option_Pressed",
                                                                                                              item.getAnalyticsName(),
                                                                                                              "clicked");
                                                                                           if( item != removeAdsClickbleItem )
                                                                                           {
                                                                                               // Dispatch is by reference, so a row that matches
                                                                                               // neither field produces only the analytics event.
                                                                                               if( item == infoClickbleItem )
                                                                                               {
                                                                                                   showInfo();
                                                                                               }else if( item == moreYappsClickbleItem )
                                                                                               {
                                                                                                   showMoreFromYapps();
                                                                                               }
                                                                                           }
                                                                                       }

                                                                                       @Override
                                                                                       public void onThemeSelected( ThemeHelper.AppTheme theme )
                                                                                       {
                                                                                           Analytics.sendAnalyticsEvent(getApplicationContext(),
                                                                                                              SCREEN_NAME,
                                                                                                              "Theme",
                                                                                                              theme.getThemeName(),
                                                                                                              "selected");
                                                                                           // The theme is stored by name, and ThemeViewHolder
                                                                                           // compares against that name to mark the selected
                                                                                           // theme.
                                                                                           volumePrefs.setAppTheme( theme.getThemeName() );
                                                                                           // Creates or removes the notification according to
                                                                                           // the stored show-notification preference. If the
                                                                                           // notification is active, it is created again after
                                                                                           // the theme change.
                                                                                           updateNotification();
                                                                                           // Comes last, after the preference and the
                                                                                           // notification are updated, so the restarted screen
                                                                                           // reads the new theme.
                                                                                           restartActivity();
                                                                                       }
                                                                                   };

    /**
     * Uses the stored preference, not a checkbox, to choose between create and remove, so it must
     * run after any preference write. A new NotificationManager is made on each call.
     */
    private void updateNotification()
    {
        NotificationManager notificationManager = new NotificationManager(getApplicationContext());
        if( volumePrefs.isNotificationBarActive() )
            notificationManager.createNotification();
        else
            notificationManager.removeNotification();
    }

    private void showMoreFromYapps()
    {
        // Opens the store page in whichever app handles ACTION_VIEW for this URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=sample-studio"));
        startActivity(intent);
    }

    private void showInfo()
    {
        // After show the fragment manager owns the dialog, and the "dialog" tag identifies it
        // there.
        new InfoDialogFragment().show( getSupportFragmentManager(), "dialog" );
    }

    /**
     * The list is built here before the adapter is attached, so the item fields the listener
     * compares against are set before any row can be tapped.
     */
    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_layout );

        recyclerViewSettings = findViewById( R.id.recyclerViewSettings );
        // A LinearLayoutManager with its default orientation stacks the rows vertically in list
        // order.
        recyclerViewSettings.setLayoutManager( new LinearLayoutManager( this ) );
        settingsAdapter = new SettingsAdapter( createSettingsItems(), settingsAdapterListener );
        recyclerViewSettings.setAdapter( settingsAdapter );

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the window has no action bar, so the up arrow is
        // enabled only when one exists.
        if( actionBar != null )
            actionBar.setDisplayHomeAsUpEnabled( true );
    }

    /**
     * List order is display order: a behaviour header, the theme row, five toggles, a
     * notification header with two toggles, then the info and more-apps rows. Each toggle starts
     * from its current pref value. The first string is the name sent with analytics events.
     */
    private List<SettingsListItemBase> createSettingsItems()
    {
        // Settings
        List<SettingsListItemBase> settingsListItemsItemBase = new ArrayList<>(  );

        // Header
        settingsListItemsItemBase.add( new SettingsListHeader( getString( R.string.settings_title_behaviour) ) );

        // Theme selection
        settingsListItemsItemBase.add( new SettingsListTheme() );

        // Should show notification
        showNotificationCheckBoxItem = new SettingsListCheckBoxItem( "show_notification",
                                                                 getString( R.string.setting_text_show_notification ),
                                                                 volumePrefs.isNotificationBarActive() );
        // The field and the list entry are the same object, which the listener's reference checks
        // depend on.
        settingsListItemsItemBase.add( showNotificationCheckBoxItem );

        // Should load on startup
        onStartCheckBoxItem = new SettingsListCheckBoxItem( "load_on_start",
                                                        getString( R.string.setting_text_load_on_start ),
                                                        volumePrefs.isOnStartUpActive() );
        settingsListItemsItemBase.add( onStartCheckBoxItem );

        // Should play sound on update
        playSoundCheckBoxItem = new SettingsListCheckBoxItem( "play_sound",
                                                          getString( R.string.setting_text_play_sound ),
                                                          volumePrefs.isPlaySoundOnUpdate() );
        settingsListItemsItemBase.add( playSoundCheckBoxItem );

        // Toggling this row writes its preference but does not update the notification.
        showTempProfileCheckBoxItem = new SettingsListCheckBoxItem( "show_temp_profile",
                                                                    getString( R.string.setting_text_show_temp_profile ),
                                                                    volumePrefs.isShowTempProfile() );
        settingsListItemsItemBase.add( showTempProfileCheckBoxItem );

        // Like the temp-profile row, this toggle writes its preference through
        // setShouldMuteMediaOnSilentVibrate and leaves the notification alone.
        shouldMuteMediaOnSilentVibrateProfileCheckBoxItem = new SettingsListCheckBoxItem( "show_mute_media_on_silent_vibrate",
                                                                                          getString( R.string.setting_text_show_mute_media_on_silent_vibrate ),
                                                                                          volumePrefs.isShouldMuteMediaOnSilentVibrate() );
        settingsListItemsItemBase.add( shouldMuteMediaOnSilentVibrateProfileCheckBoxItem );

        // Header
        settingsListItemsItemBase.add( new SettingsListHeader( getString( R.string.settings_title_notification_visibility) ) );

        // Show profiles in notification
        showProfilesInNotificationCheckBoxItem = new SettingsListCheckBoxItem( "show_profiles_in_notification",
                                                                          getString( R.string.setting_text_show_profiles_notification ),
                                                                          volumePrefs.isNotificationProfileViewVisible() );
        // Both rows under this header change what the notification shows, so toggling either one
        // runs updateNotification.
        settingsListItemsItemBase.add( showProfilesInNotificationCheckBoxItem );

        // Show auto profiles in notification
        showAutoProfilesInNotificationCheckBoxItem = new SettingsListCheckBoxItem( "show_auto_profiles_in_notification",
                                                                         getString( R.string.setting_text_show_auto_profiles_notification ),
                                                                         volumePrefs.isNotificationAutoProfileViewVisible() );
        settingsListItemsItemBase.add( showAutoProfilesInNotificationCheckBoxItem );

        // Opens the info dialog
        infoClickbleItem = new SettingsListClickbleItem( "info", getString( R.string.setting_text_info ) );
        settingsListItemsItemBase.add( infoClickbleItem );

        // Opens the developer's store page
        moreYappsClickbleItem = new SettingsListClickbleItem( "more_apps", getString( R.string.setting_text_more_apps ) );
        settingsListItemsItemBase.add( moreYappsClickbleItem );

        // The adapter keeps this list by reference, and entries are later changed in place rather
        // than replaced.
        return settingsListItemsItemBase;
    }

    /**
     * Handles only the action-bar home (up) button, treating it as back. Every other item returns
     * false without calling super.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();

        if( id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Returns the same name this screen uses as its analytics category.
     */
    @Override
    protected String getScreenName() { return SCREEN_NAME; }
}
