/*
 * Shows the stream volume tabs and the profile list, and refreshes them when volume settings,
 * audio routing, profile data or the active profile change. onCreate registers a
 * profile-activation observer and a system settings observer, which stay until onDestroy. onResume
 * and onPause add and remove the profile-data listener and a headset/SCO broadcast receiver. It
 * also loads a Facebook interstitial, shown as soon as it loads behind a progress overlay, and
 * preloads an AdMob interstitial that is shown when the user opens settings.
 */
package application.master.volumecontrol.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.autoprofiles.AutoProfileHelper;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.VolumePrefs;
import application.master.volumecontrol.com.settings.SettingsActivity;
import application.master.volumecontrol.com.views.ProfilesView;
import application.master.volumecontrol.com.views.StreamTabbedView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Observable;
import java.util.Observer;

public class VolumeActivity extends BaseActivity {

    private StreamTabbedView streamTabbedView;
    private VolumePrefs volumePrefs;
    private ProfilesView profilesView;
    public static final String SCREEN_NAME = "Main";

    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    /**
     * Progress overlay shown while the full-screen ad loads. It hides when the ad loads, 2 s after
     * an error, or at the latest 5 s after creation.
     */
    private RelativeLayout ll_Ad_Progress;
    private static final String TAG = "VolumeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_layout);
        // Removed in onDestroy; the observer refreshes all views when a profile is activated.
        AutoProfileHelper.addProfileActivateObserver(profileActiveObserver);


        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);

        ll_Ad_Progress.setVisibility(View.VISIBLE);

        // Hides the overlay after 5 seconds even if no ad event arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);

            }
        }, 5000);

        showFbFullAd();
        // Must run before loading, because loadAdmobInterstitial does nothing while the ad object
        // is null.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();


        volumePrefs = new VolumePrefs(this);
        streamTabbedView = (StreamTabbedView) findViewById(R.id.streamTabedView);
        profilesView = (ProfilesView) findViewById(R.id.profilesView);
        profilesView.setActivity(this);

        findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendAnalyticsEvent(VolumeActivity.this,
                        SCREEN_NAME, "settings", "button", "");
                openSettings();
            }
        });

        //just to make sure notification bar will be created if necessary
        if (volumePrefs.isNotificationBarActive()) {
            NotificationManager notificationManager = new NotificationManager(getApplicationContext());
            notificationManager.createNotification();
            // The service keeps the notification in step with volume changes made elsewhere.
            startService(new Intent(this, VolumeService.class));
        }

        try {
            // notifyForDescendants is true, so a change under any Settings.System key, volume
            // values included, triggers a refresh. Registered on the application context and
            // undone in onDestroy.
            getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mediaVolumeContentObserver);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Its Handler is made while the activity is constructed on the main thread, so onChange runs
     * there and can touch views.
     */
    private ContentObserver mediaVolumeContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateAllViews();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutoProfileHelper.removeProfileActivateObserver(profileActiveObserver);
        getApplicationContext().getContentResolver().unregisterContentObserver(mediaVolumeContentObserver);
    }

    private Observer profileActiveObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            updateAllViews();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        updateAllViews();
        // The listener and receiver are added here and removed in onPause. Keep the pair in step,
        // since unregisterReceiver throws for a receiver that is not registered.
        ProfilesData.getInstance(this).addListener(profilesDataListener);

        // Headset plug and Bluetooth SCO audio changes both trigger a refresh of both views.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        registerReceiver(updateViewsReceiver, intentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ProfilesData.getInstance(this).removeListener(profilesDataListener);
        unregisterReceiver(updateViewsReceiver);
    }

    /**
     * Only the profile list depends on profile data, so only it is refreshed.
     */
    ProfilesData.ProfilesDataListener profilesDataListener = new ProfilesData.ProfilesDataListener() {
        @Override
        public void onChange() {
            profilesView.updateViews();
        }
    };

    private void updateAllViews() {
        streamTabbedView.updateViews();
        profilesView.updateViews();
    }

    private BroadcastReceiver updateViewsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateAllViews();
        }
    };

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        // Shown as the settings activity starts, and only if an ad has finished loading; otherwise
        // nothing is shown.
        showAdmobIntrestitial();
    }

    @Override
    public void onBackPressed() {
        // Gives RESULT_OK to a caller that started this screen for a result.
        setResult(RESULT_OK);
        finish();
    }


    private void showFbFullAd() {


        fbInterstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
// Set listeners for the Interstitial Ad
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onInterstitialDisplayed(Ad ad) {


            }

            @Override
            public void onInterstitialDismissed(Ad ad) {


            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.i("hr", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                // On failure the overlay stays for 2 more seconds before it hides.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);

                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Shows the ad as soon as it loads, removing the overlay first.
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    ll_Ad_Progress.setVisibility(View.GONE);

                    fbInterstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // load the ad; onAdLoaded shows it
        fbInterstitialAd.loadAd();

    }


    private void initAdmobInterstitial(Context context)
    {

        admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));

        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads the next ad after one closes, so a later visit to settings can show it.
                loadAdmobInterstitial();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }


    private void loadAdmobInterstitial(){

        if(admobInterstitialAd!=null) {
            admobInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobIntrestitial()
    {
        if(admobInterstitialAd!=null) {
            if (admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
            }
        }
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }
}
