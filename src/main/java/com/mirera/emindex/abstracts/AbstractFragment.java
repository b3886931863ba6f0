package com.mirera.emindex.abstracts;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base fragment. mActivity is the hosting activity, set once the fragment is attached.
 */
public class AbstractFragment extends Fragment {

	protected AbstractActivity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (AbstractActivity) context;
	}
}
