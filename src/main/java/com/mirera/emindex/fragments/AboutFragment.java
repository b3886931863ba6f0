package com.mirera.emindex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirera.emindex.PortraitMainActivity;
import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;

import java.util.Calendar;
import java.util.Locale;

public class AboutFragment extends AbstractFragment {

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mActivity instanceof PortraitMainActivity) {
			((PortraitMainActivity) mActivity).setTitleText(R.string.more_btn_about);
		}
		View view = inflater.inflate(R.layout.frag_about, container, false);
		((TextView) view.findViewById(R.id.about_tvContent)).setText(Html.fromHtml(getString(R.string.text_about)));
		boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
		TextView tvCopyRight = (TextView) view.findViewById(R.id.about_tvCopyRight);
		if (isTablet) {
			tvCopyRight.setVisibility(View.VISIBLE);
			// The current year from Calendar fills the format's placeholder; Locale.US keeps its
			// digits Western whatever the device locale.
			tvCopyRight.setText(String.format(Locale.US, getString(R.string.text_more_copyright), Calendar.getInstance().get(Calendar.YEAR)));
		}
		return view;
	}
}
