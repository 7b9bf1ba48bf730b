/*
 * Asks the user to confirm deleting a profile; on confirm it removes the profile from ProfilesData
 * and has the next auto profile scheduled again. The profile travels in the fragment arguments, so
 * it survives the fragment being recreated. Every dismissal, with or without a delete, ends in a
 * call to RateManager.later().
 */
package application.master.volumecontrol.com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;

public class DeleteProfileConfirmationDialogFragment extends DialogFragment{

    private  static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    public DeleteProfileConfirmationDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments set in show() are the only source of the profile, so the fragment has to
        // be created through show().
        final Profile profile = (Profile) getArguments().getSerializable(EXTRA_PROFILE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_delete_white_24dp)
                .setTitle(R.string.profiles_delete_confirmation_title)
                .setMessage(getResources().getString(R.string.profiles_delete_confirmation_message, profile.getName()))
                .setNegativeButton(R.string.profiles_delete_confirmation_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dontDelete();
                    }
                });
        // Back presses and, below, outside touches do nothing, so the dialog ends only through one
        // of its two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.profiles_delete_confirmation_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteProfile(profile);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * DialogFragment sets itself as the dialog's dismiss listener, so every dismissal arrives
     * here, including after either button. So dontDelete() also follows a confirmed delete.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dontDelete();
    }

    /**
     * Scheduling runs after the delete so it works from the list without this profile.
     */
    private void deleteProfile(Profile profile) {
        ProfilesData.getInstance(getContext()).deleteProfile(profile);
        AutoProfilesService.scheduleNextProfile(getContext());
    }

    private void dontDelete() {
        new RateManager(getActivity()).later();
    }
    /**
     * The profile is stored as a Serializable in the arguments bundle; the tag dialog_delete names
     * the fragment in the given manager.
     */
    public static void show(Profile profile, FragmentManager fragmentManager) {
        DeleteProfileConfirmationDialogFragment fragment = new DeleteProfileConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PROFILE, profile);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "dialog_delete");
    }

}
