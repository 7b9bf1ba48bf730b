/*
 * Shows the app's info message, rendered from HTML with working links, with an OK button and, only
 * while the pro version is not purchased, a second button that logs an analytics event.
 */
package application.master.volumecontrol.com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.data.VolumePrefs;

public class InfoDialogFragment extends DialogFragment{

    public InfoDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notification_icon)
                .setTitle(R.string.app_name)
                .setMessage(Html.fromHtml(getString(R.string.info_dialog_message)))
                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            // The empty listener still closes the dialog, since AlertDialog
                            // buttons dismiss it after the click.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                ;

        if (!new VolumePrefs(getContext()).isProPurchased()) {
            builder.setPositiveButton(R.string.info_dialog_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only the analytics event is sent here; the dialog then closes as it
                            // does after OK.
                            Analytics.sendAnalyticsEvent(getActivity(), null, "info_dialog", "go_pro", "");
                        }
                    }
            );

        }

        return builder.create();
    }

    /**
     * The message view exists only once the dialog is shown, which super.onStart() does; without
     * this movement method the HTML links render but do not react to taps.
     */
    @Override
    public void onStart() {
        super.onStart();
        //make links clickable
        ((TextView) getDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
