package com.mirera.emindex.abstracts;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base dialog. mActivity is the hosting activity, set once the dialog is attached.
 */
public class AbstractDialogFragment extends DialogFragment {

	protected AbstractActivity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (AbstractActivity) context;
	}

	/**
	 * Shows the dialog under its class name as tag.
	 */
	public void show(FragmentManager manager) {
		show(manager, getClass().getSimpleName());
	}
}
