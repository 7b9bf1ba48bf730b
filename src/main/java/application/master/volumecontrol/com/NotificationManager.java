/*
 * Builds and posts the app's ongoing notification: a custom view with the chosen stream's volume
 * as a row of tappable bars, mute, plus, minus and stream swap buttons, up to five profile
 * shortcuts and the next auto profile. Every tap is a PendingIntent that starts VolumeService with
 * an action and extras. createNotification() sets the theme field that updateViews() and the
 * drawing helpers read, so those helpers must run only after it. The class also cancels that
 * notification and posts a separate one-off notification that opens the auto profiles screen.
 */
package application.master.volumecontrol.com;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import application.master.volumecontrol.com.autoprofiles.AutoProfileHelper;
import application.master.volumecontrol.com.autoprofiles.AutoProfilesActivity;
import application.master.volumecontrol.com.autoprofiles.IconItem;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.List;

@SuppressWarnings("ResourceAsColor")
public class NotificationManager {

    private final Context context;

    private final AudioManager audioManager;
    private final VolumePrefs volumePrefs;
    private final ProfilesData profileData;
    /**
     * Separate ids let the ongoing notification be replaced or cancelled without touching the
     * feature notification, and the reverse.
     */
    public static final int SOUND_NOTIFICATION_ID = 1;
    public static final int NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID = 2;

    /**
     * Fifteen bar views: the first and last are end caps drawn from their own shapes, and the
     * thirteen between are shown or hidden to match the stream's maximum volume.
     */
    int[] volumeBarIds = new int[]{
            R.id.imageViewVolume1,
            R.id.imageViewVolume2,
            R.id.imageViewVolume3,
            R.id.imageViewVolume4,
            R.id.imageViewVolume5,
            R.id.imageViewVolume6,
            R.id.imageViewVolume7,
            R.id.imageViewVolume8,
            R.id.imageViewVolume9,
            R.id.imageViewVolume10,
            R.id.imageViewVolume11,
            R.id.imageViewVolume12,
            R.id.imageViewVolume13,
            R.id.imageViewVolume14,
            R.id.imageViewVolume15
    };

    /**
     * The four five-slot arrays are read with the same index, so slot i uses the i-th layout,
     * background, icon and text; this caps the shortcuts at five.
     */
    int[] profileBackgroundIds = new int[]{
            R.id.imageViewProfileBackground1,
            R.id.imageViewProfileBackground2,
            R.id.imageViewProfileBackground3,
            R.id.imageViewProfileBackground4,
            R.id.imageViewProfileBackground5
    };

    int[] profileImageIds = new int[]{
            R.id.imageViewProfile1,
            R.id.imageViewProfile2,
            R.id.imageViewProfile3,
            R.id.imageViewProfile4,
            R.id.imageViewProfile5
    };

    int[] profileLayoutIds = new int[]{
            R.id.layoutProfile1,
            R.id.layoutProfile2,
            R.id.layoutProfile3,
            R.id.layoutProfile4,
            R.id.layoutProfile5
    };

    int[] profileTextIds = new int[]{
            R.id.textViewProfile1,
            R.id.textViewProfile2,
            R.id.textViewProfile3,
            R.id.textViewProfile4,
            R.id.textViewProfile5
    };

    /**
     * Set by createNotification() and read by updateViews() and the profile helpers; it stays null
     * until then.
     */
    private ThemeHelper.AppTheme appTheme;

    public NotificationManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.volumePrefs = new VolumePrefs(context);
        this.profileData = ProfilesData.getInstance(context);
    }

    public void createNotification() {
        // With the bar turned off nothing is posted, and a notification already shown is left as
        // it is.
        if (volumePrefs.isNotificationBarActive()) {
            appTheme = ThemeHelper.instance(context).getTheme(volumePrefs.getAppTheme());
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notification_big_view);

            // These texts fill only the standard layout, which the custom views below replace
            // where the platform supports them.
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(context.getString(R.string.notification_text))
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setTicker(context.getString(R.string.notification_title));
            final Notification notification = builder.build();

            // The extra makes BaseActivity log the screen as opened from the notification.
            Intent intent = new Intent(context, VolumeActivity.class);
            intent.putExtra(BaseActivity.EXTRA_FROM_NOTIFICATION, true);
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // The same RemoteViews serve as the collapsed view and, from Jelly Bean, as the
            // expanded view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification.contentView = remoteViews;

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = remoteViews;
            }

            remoteViews.setOnClickPendingIntent(R.id.buttonMute,
                    getPendingIntent(R.id.buttonMute));
            remoteViews.setOnClickPendingIntent(R.id.buttonPlus,
                    getPendingIntent(R.id.buttonPlus));
            remoteViews.setOnClickPendingIntent(R.id.buttonMinus,
                    getPendingIntent(R.id.buttonMinus));
            remoteViews.setOnClickPendingIntent(R.id.buttonSwapStream,
                    getPendingIntent(R.id.buttonSwapStream));

            // Bars, label and percentage all describe this one stream taken from the prefs.
            int stream = volumePrefs.getNotificationStream();

            // Counts the bars that end up visible: the two end caps plus each middle bar the loop
            // shows.
            int volumeBarCount = 2;
            int streamCurrentVolume = audioManager.getStreamVolume(stream);
            int streamMaxVolume = audioManager.getStreamMaxVolume(stream);

            // The left cap is lit once the volume is above zero, and the right cap only at the
            // maximum.
            setImageBitmap(remoteViews, volumeBarIds[0], R.drawable.bar_left, streamCurrentVolume > 0 ? appTheme.getActiveColor() : appTheme.getActiveLighterColor(), 50, 100);
            setImageBitmap(remoteViews, volumeBarIds[volumeBarIds.length - 1], R.drawable.bar_right, streamCurrentVolume == streamMaxVolume ? appTheme.getActiveColor() : appTheme.getActiveLighterColor(), 50, 100);
            // The two middle bitmaps are built once and shared by every middle bar.
            Bitmap volumeActiveBarBitmap = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, appTheme.getActiveColor(), 5, 10);
            Bitmap volumeInactiveBarBitmap = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, appTheme.getActiveLighterColor(), 5, 10);
            // Middle bar i is shown when i < max - 1 and lit when i < current. Example: max 7 and
            // current 3 show bars 1 to 5, so volumeBarCount is 7, and light bars 1 and 2, which
            // with the left cap make 3 lit of 7. A maximum above 15 still shows only 15 bars.
            for (int i = 1; i < volumeBarIds.length - 1; i++) {
                volumeBarCount = volumeBarCount + (i < streamMaxVolume - 1 ? 1 : 0);
                remoteViews.setViewVisibility(volumeBarIds[i], i < streamMaxVolume - 1 ? View.VISIBLE : View.GONE);
                remoteViews.setBitmap(volumeBarIds[i], "setImageBitmap", i < streamCurrentVolume ? volumeActiveBarBitmap : volumeInactiveBarBitmap);
            }

            // Every one of the 15 views gets an intent, hidden ones too, carrying its 1-based
            // position and the number of visible bars.
            int count = 0;
            for(int id: volumeBarIds) {
                count++;

                remoteViews.setOnClickPendingIntent(id,
                        getPendingStreamVolumeIntent(count, volumeBarCount));
            }

            // The profiles title follows the pref here, but updateProfilesViews() hides it again
            // and shows it only when at least one profile is listed.
            remoteViews.setViewVisibility(R.id.layoutProfiles, volumePrefs.isNotificationProfileViewVisible() ? View.VISIBLE : View.GONE);
            remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, volumePrefs.isNotificationProfileViewVisible()?View.VISIBLE:View.GONE);
            remoteViews.setViewVisibility(R.id.layoutNextAutoProfile, volumePrefs.isNotificationAutoProfileViewVisible() ? View.VISIBLE : View.GONE);

            updateViews(remoteViews);

            // The ongoing flag keeps the notification from being swiped away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // Posting under the same id replaces the previous version, which is how each redraw
            // updates it.
            NotificationManagerCompat.from(context).notify(SOUND_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Applies theme colors, the button icons, the next auto profile text, the stream title with
     * its percentage and, when enabled, the profile shortcuts.
     */
    private void updateViews(RemoteViews remoteViews) {
        remoteViews.setInt(R.id.layoutNotification, "setBackgroundColor", appTheme.getBackgroundNotificationBigColor());
        remoteViews.setInt(R.id.relativaLayoutTop, "setBackgroundColor", appTheme.getBackgroundMainColor());


        remoteViews.setTextColor(R.id.textViewNotificationVolumeLabel, appTheme.getPassiveColor());
        remoteViews.setTextColor(R.id.textViewNotificationVolumeValue, appTheme.getActiveColor());
        remoteViews.setTextColor(R.id.textViewNextAutoProfile, appTheme.getPassiveColor());
        remoteViews.setTextColor(R.id.textViewNotificationsTitle, appTheme.getPassiveColor());

        setImageBitmap(remoteViews, R.id.buttonMute, R.drawable.ic_volume_off_white, appTheme.getPassiveColor());


        setImageBitmap(remoteViews, R.id.buttonSwapStream, R.drawable.ic_swap_vert_white_24dp, appTheme.getPassiveColor());
        // The next active profile's name and when it runs, or that there is none.
        Profile nextProfile = profileData.getNextActiveProfile();
        if(nextProfile == null) {
            remoteViews.setTextViewText(R.id.textViewNextAutoProfile, context.getString(R.string.notification_auto_profile_no_profiles_text));
        } else {
            remoteViews.setTextViewText(R.id.textViewNextAutoProfile, AutoProfileHelper.getNextProfileString(context, nextProfile));
        }

        remoteViews.setTextViewText(R.id.textViewNotificationVolumeLabel, getNotificationStreamTitle());
        remoteViews.setTextViewText(R.id.textViewNotificationVolumeValue, getVolume() + "%");

        if(volumePrefs.isNotificationProfileViewVisible()) {
            updateProfilesViews(remoteViews);
        }
    }

    /**
     * Same as the sized overload with -1 for both width and height.
     */
    private void setImageBitmap(RemoteViews remoteViews, int viewId, int resId, int color) {
        setImageBitmap(remoteViews, viewId, resId, color, -1, -1);
    }

    private void setImageBitmap(RemoteViews remoteViews,int viewId, int resId, int color, int width, int height) {
        Bitmap bitmap = BitmapUtil.getBitmapFromVectorDrawable(context, resId, color, width, height);
        remoteViews.setBitmap(viewId, "setImageBitmap", bitmap);
    }

    /**
     * Every slot is hidden first, so slots left over from a longer list do not stay visible; then
     * the first profiles, at most five, are filled in list order.
     */
    private void updateProfilesViews(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, View.GONE);
        for(int layoutId: profileLayoutIds) {
            remoteViews.setViewVisibility(layoutId, View.GONE);
        }


        List<Profile> profileList = profileData.getListOfProfilesForNotification();

        // One background bitmap is drawn per call and shared by all slots.
        Bitmap profileBackground = getNotificationProfileBackground();
        boolean activeProfileExists = false;
        for(int i = 0; i < profileList.size() && i < profileLayoutIds.length ; i++) {
            remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, View.VISIBLE);
            Profile profile = profileList.get(i);

            remoteViews.setViewVisibility(profileLayoutIds[i], View.VISIBLE);
            remoteViews.setTextViewText(profileTextIds[i], profile.getName());

            IconItem iconItem = IconItem.Factory.getIconItem(profile);

            remoteViews.setBitmap(profileBackgroundIds[i], "setImageBitmap", profileBackground);

            // Only the first listed profile that counts as active is highlighted in bold and the
            // active color; any later active one gets the passive style.
            if (AutoProfileHelper.isActiveProfile(context, profile) && !activeProfileExists) {
                activeProfileExists = true;
                remoteViews.setTextColor(profileTextIds[i], appTheme.getActiveColor());
                SpannableString title = new SpannableString(profile.getName());
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                remoteViews.setTextViewText(profileTextIds[i], title);
                setImageBitmap(remoteViews, profileImageIds[i], iconItem.getResID(), appTheme.getActiveColor());
            } else {
                remoteViews.setTextColor(profileTextIds[i], appTheme.getPassiveColor());
                remoteViews.setBitmap(profileImageIds[i], "setImageBitmap",
                        BitmapUtil.getBitmapFromVectorDrawable(context, iconItem.getResID(), appTheme.getPassiveColor()));
            }

            // The profile id is also the request code of this intent, keeping each profile's
            // PendingIntent separate.
            remoteViews.setOnClickPendingIntent(profileLayoutIds[i], getPendingNotificationIntent(profile.getId()));
        }
    }

    /**
     * Draws a filled circle in the theme's primary view color on a transparent square whose side
     * is the profile icon dimension. Example: a 48 px side gives center 24, 24 and radius 24;
     * integer division trims odd sizes.
     */
    private Bitmap getNotificationProfileBackground() {
        Bitmap canvasBitmap = Bitmap.createBitmap(context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size),
                context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(canvasBitmap);
        final Paint circlePaint = new Paint();
        circlePaint.setColor(appTheme.getBackgroundViewPrimaryColor());
        circlePaint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(canvasBitmap.getWidth() /2, canvasBitmap.getHeight() /2, canvasBitmap.getWidth() / 2, circlePaint);

        return canvasBitmap;
    }

    /**
     * Streams other than ring, notification, system and music fall back to the media title.
     */
    private String getNotificationStreamTitle() {
        switch (volumePrefs.getNotificationStream()) {
            case AudioManager.STREAM_RING:
                return context.getString(R.string.ringtone_sound_control_title);
            case AudioManager.STREAM_NOTIFICATION:
                return context.getString(R.string.notification_sound_control_title);
            case AudioManager.STREAM_SYSTEM:
                return context.getString(R.string.system_sound_control_title);
            case AudioManager.STREAM_MUSIC:
                return context.getString(R.string.media_sound_control_title);
            default:
                return context.getString(R.string.media_sound_control_title);

        }

    }

    /**
     * Rounds down by the int cast. Example: 5 of 15 gives 0.333 times 100, so 33. With both values
     * 0 the division gives NaN, which casts to 0.
     */
    private int getVolume() {
        int stream = volumePrefs.getNotificationStream();
        return (int) (((double) audioManager.getStreamVolume(stream) / audioManager.getStreamMaxVolume(stream)) * 100) ;
    }


    /**
     * The bar position is the request code, so the 15 bar intents, which differ only in extras,
     * stay separate PendingIntents; FLAG_CANCEL_CURRENT swaps in the fresh extras on each redraw.
     */
    private PendingIntent getPendingStreamVolumeIntent(int value, int barCount) {
        Intent intent = new Intent(context,
                VolumeService.class);
        intent.setAction(VolumeService.ACTION_MEDIA_SOUND_VOLUME);
        intent.putExtra(VolumeService.EXTRA_STREAM_VOLUME, value);
        intent.putExtra(VolumeService.EXTRA_VISIBLE_BARS, barCount);
        return PendingIntent.getService(context, value, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent getPendingNotificationIntent(int id) {
        Intent intent = new Intent(context,
                VolumeService.class);
        intent.putExtra(VolumeService.EXTRA_PROFILE_CHANGE_ID, id);
        intent.setAction(VolumeService.ACTION_PROFILE_CHANGE);
        return PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The four buttons share request code 0 but differ by action, which keeps their PendingIntents
     * apart. An id not listed here gives an intent with no action.
     */
    private PendingIntent getPendingIntent(int id) {
        Intent intent = new Intent(context,
                VolumeService.class);
        if (id == R.id.buttonPlus) {
            intent.setAction(VolumeService.ACTION_MEDIA_SOUND_ENHANCE);
        } else if (id == R.id.buttonMinus) {
            intent.setAction(VolumeService.ACTION_MEDIA_SOUND_DECREASE);
        } else if (id == R.id.buttonMute) {
            intent.setAction(VolumeService.ACTION_MEDIA_SOUND_MUTE);
        } else if (id == R.id.buttonSwapStream) {
            intent.setAction(VolumeService.ACTION_SWAP_STREAM);
        }
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Cancels only the ongoing notification; the feature notification keeps its own id.
     */
    public void removeNotification() {
        NotificationManagerCompat.from(context).cancel(SOUND_NOTIFICATION_ID);
    }

    /**
     * A one-off notice, removed when tapped, that opens the auto profiles screen with the
     * from-notification extra for analytics.
     */
    public void showAutoProfileNewFeatureNotification() {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.notification_new_feature_title))
                .setContentText(context.getString(R.string.notification_new_feature_text))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker(context.getString(R.string.notification_new_feature_ticker));

        final Notification notification = builder.build();

        Intent intent = new Intent(context, AutoProfilesActivity.class);
        intent.putExtra(BaseActivity.EXTRA_FROM_NOTIFICATION, true);
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManagerCompat.from(context).notify(NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID, notification);
    }
}
