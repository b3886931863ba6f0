/*
 * Hosts one tab's stack of screens in its own child fragment manager. On first creation it puts
 * the tab's root fragment, chosen from the TAB enum in its arguments, into layout_container. Later
 * screens are pushed with replaceFragment and removed with popFragment or popAllFragment. It
 * reports to MainActivity through setCanGoBack whether back navigation is available.
 */
package com.mirera.emindex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirera.emindex.MainActivity;
import com.mirera.emindex.R;

public class ContainerFragment extends Fragment {

	private static final String ARG_TAB = "TAB";

	/**
	 * Guards against placing the root fragment more than once.
	 */
	private boolean mIsViewInited = false;

	public static ContainerFragment newInstance(MainActivity.TAB tab) {
		ContainerFragment fragment = new ContainerFragment();
		Bundle b = new Bundle();
		b.putSerializable(ARG_TAB, tab);
		fragment.setArguments(b);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_container, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After re-creation from saved state the child fragment manager restores its own
		// fragments, so adding the root again would replace the restored screen.
		if (savedInstanceState != null) {
			mIsViewInited = true;
		}
		if (!mIsViewInited) {
			mIsViewInited = true;
			initView();
		}
	}

	private void initView() {
		MainActivity.TAB tab = (MainActivity.TAB) getArguments().getSerializable(ARG_TAB);
		switch (tab) {
			case METHOD:
				replaceFragment(MethodFragment.newInstance(), false);
				break;
			case THERAPIST:
				replaceFragment(TherapistFragment.newInstance(), false);
				break;
			case INSURER:
				replaceFragment(InsurerFragment.newInstance(), false);
				break;
			case MORE:
				// For MORE, phones get MoreFragment while tablets go straight to AboutFragment.
				if (!getActivity().getResources().getBoolean(R.bool.is_tablet)) {
					replaceFragment(MoreFragment.newInstance(), false);
				} else {
					replaceFragment(AboutFragment.newInstance(), false);
				}
				break;
		}
	}

	public Fragment getCurrentFragment() {
		return getChildFragmentManager().findFragmentById(R.id.layout_container);
	}

	public void replaceFragment(Fragment f, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// initView passes false, so the root is never on the back stack and popFragment returns
		// false there.
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.layout_container, f);
		// Commit the transaction
		transaction.commit();
		// Runs the commit now, so the back stack count read next already includes this
		// transaction; after pushing one screen the count is 1 and back is enabled.
		getChildFragmentManager().executePendingTransactions();
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			((MainActivity) getActivity()).setCanGoBack(true);
		}
	}

	/**
	 * popBackStack is asynchronous, so the count read after it is still the count before the pop:
	 * with one pushed screen the count stays 1, the pop is scheduled and back is disabled. Returns
	 * true only when a pop was scheduled.
	 */
	public boolean popFragment() {
		Log.e("test", "pop fragment: " + getChildFragmentManager().getBackStackEntryCount());
		boolean isPop = false;
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			isPop = true;
			getChildFragmentManager().popBackStack();
		}
		if (getChildFragmentManager().getBackStackEntryCount() == 1) {
			((MainActivity) getActivity()).setCanGoBack(false);
		}
		return isPop;
	}

	public void popAllFragment() {
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry synchronously, leaving
			// only the root.
			getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
