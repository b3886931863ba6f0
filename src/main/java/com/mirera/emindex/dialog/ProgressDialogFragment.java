/*
 * A frameless, non-cancelable progress dialog with a settable message line that tracks whether it
 * is shown. isShow turns true in show and false in dismiss, so callers can test it before showing
 * again or dismissing.
 */
package com.mirera.emindex.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractDialogFragment;

public class ProgressDialogFragment extends AbstractDialogFragment {

	/**
	 * Reflects only calls made through this class's show and dismiss.
	 */
	private boolean isShow = false;

	private TextView mTvMessage;

	public static ProgressDialogFragment newInstance() {
		return new ProgressDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.CustomProgressDialog);
		// Back and outside taps do not close it; only dismiss does.
		setCancelable(false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title bar must be removed before the dialog's content view is set, which the
		// fragment does after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dlg_progress, container, false);
		mTvMessage = (TextView) view.findViewById(R.id.dlg_progress_tvTitle);
		return view;
	}

	/**
	 * mTvMessage is assigned only in onCreateView, so this needs the view to exist first.
	 */
	public void setMessage(String message) {
		mTvMessage.setText(message);
	}

	@Override
	public void show(FragmentManager manager) {
		super.show(manager);
		isShow = true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isShow = false;
	}

	public boolean isShow() {
		return isShow;
	}
}
