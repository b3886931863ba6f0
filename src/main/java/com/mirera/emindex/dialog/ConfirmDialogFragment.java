/*
 * Shows a two-button confirmation alert whose title, message and request code come from its
 * arguments bundle, and reports the user's choice to its host. newInstance packs the three values,
 * and onCreateDialog reads them back, wiring OK to yesClick and Cancel to noClick of
 * ConfirmDialogClick. Both callbacks receive the same request code, so one host can tell several
 * confirmations apart. The result goes to the target fragment when one is set, otherwise to the
 * activity.
 */
package com.mirera.emindex.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractDialogFragment;

public class ConfirmDialogFragment extends AbstractDialogFragment {

	public static final String ARG_TITLE = "ARG_TITLE";
	public static final String ARG_MESSAGE = "ARG_MESSAGE";
	public static final String ARG_REQUEST = "ARG_REQUEST";

	/**
	 * Values go into the arguments bundle rather than fields because the framework keeps arguments
	 * when it re-creates the fragment.
	 */
	public static ConfirmDialogFragment newInstance(String title, String message, int request) {
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_REQUEST, request);
		dialog.setArguments(args);
		return dialog;
	}

	@Override @NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The check runs before the dialog is built, so a host that cannot take the result fails
		// here, not on a button tap. Only the host that receives the result must implement the
		// interface: the target fragment when one is set, else the activity.
		if (getTargetFragment() != null ? !(getTargetFragment() instanceof ConfirmDialogClick) : !(getActivity() instanceof ConfirmDialogClick)) {
			throw new IllegalArgumentException("Host activity or target fragment must implement ConfirmDialogClick interface");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getArguments().getString(ARG_TITLE))
				.setMessage(getArguments().getString(ARG_MESSAGE))
				.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog is dismissed before the host is called, so it is already
						// closing when the host reacts.
						dismiss();
						if (getTargetFragment() != null) {
							((ConfirmDialogClick) getTargetFragment()).yesClick(getArguments().getInt(ARG_REQUEST));
						} else {
							((ConfirmDialogClick) getActivity()).yesClick(getArguments().getInt(ARG_REQUEST));
						}
					}
				}).setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dismiss();
						if (getTargetFragment() != null) {
							((ConfirmDialogClick) getTargetFragment()).noClick(getArguments().getInt(ARG_REQUEST));
						} else {
							((ConfirmDialogClick) getActivity()).noClick(getArguments().getInt(ARG_REQUEST));
						}
					}
				});
		return builder.create();
	}

	/**
	 * Implemented by the host; request is the code given to newInstance, passed back unchanged.
	 */
	public interface ConfirmDialogClick {
		void yesClick(int request);
		void noClick(int request);
	}
}
