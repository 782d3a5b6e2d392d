/*
 * Shows a dialog built from the rating_dialog layout with a rate button and a cancel button. Both
 * buttons call StartupDialog.markShown with the hosting activity and then cancel the dialog. Only
 * the rate button first calls StartupDialog.rateApp.
 */
package com.selnedor.radar.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.selnedor.radar.R;

public class RatingDialog extends DialogFragment {

    /**
     * Attaches an empty arguments bundle, so no values are passed to the dialog.
     */
    public static RatingDialog createInstance() {
        RatingDialog fragment = new RatingDialog();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Inflating with a null parent means any layout params on the layout's root view are
        // ignored.
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.rating_dialog, null))
                .setPositiveButton(R.string.apprating_button_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // rateApp runs before markShown. Each step calls getActivity() again,
                        // which returns null if the fragment has been detached.
                        StartupDialog.rateApp(getActivity());
                        StartupDialog.markShown(getActivity());
                        getDialog().cancel();

                    }
                })
                .setNegativeButton(R.string.apprating_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        StartupDialog.markShown(getActivity());
                        // Declining also calls markShown, but it skips rateApp.
                        getDialog().cancel();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
