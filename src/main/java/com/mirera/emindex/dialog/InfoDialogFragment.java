/*
 * Keeps the message in the fragment's arguments bundle rather than in a field, since the framework
 * keeps arguments when it recreates a fragment, and onCreateDialog reads it back from there. The
 * dialog is an AlertDialog whose positive button has no listener, so the click does nothing beyond
 * the dialog's own dismissal.
 */
package com.mirera.emindex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractDialogFragment;

/**
 * Shows one message with an OK button that closes it.
 */
public class InfoDialogFragment extends AbstractDialogFragment {

	public static final String ARG_MESSAGE = "ARG_MESSAGE";

	public static InfoDialogFragment newInstance(String message) {
		InfoDialogFragment dialog = new InfoDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override @NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(ARG_MESSAGE))
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
