/*
 * Lets the user pick one of three languages from a radio group and hands the choice to the
 * activity held in mActivity. onCreateView pre-checks the button matching the language stored in
 * the app's options. It then maps the id of a newly checked button to an Option language constant
 * and passes that to OnLanguageSelected.
 */
package com.mirera.emindex.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractDialogFragment;
import com.mirera.emindex.configs.Option;

public class LanguageChooserDialogFragment extends AbstractDialogFragment {

	private RadioGroup mRgLanguages;

	public static LanguageChooserDialogFragment newInstance() {
		return new LanguageChooserDialogFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The check fails at view creation, before any choice can be made.
		if (!(mActivity instanceof OnLanguageSelectedListener)) {
			throw new IllegalArgumentException("Activity must implement OnLanguageSelectedListener");
		}
		getDialog().setTitle(R.string.more_btn_language);
		View view = inflater.inflate(R.layout.dlg_language, container, false);
		mRgLanguages = (RadioGroup) view;
		// If the stored language matches none of the three constants, no button starts checked.
		String language = mActivity.getApp().getOption().getLanguage();
		if (language.equals(Option.LANGUAGE_DE)) {
			((RadioButton) view.findViewById(R.id.language_rdGermany)).setChecked(true);
		}
		if (language.equals(Option.LANGUAGE_FR)) {
			((RadioButton) view.findViewById(R.id.language_rdFrench)).setChecked(true);
		}
		if (language.equals(Option.LANGUAGE_IT)) {
			((RadioButton) view.findViewById(R.id.language_rdItaly)).setChecked(true);
		}
		// The listener is attached after the pre-check, so setting the initial state does not
		// report a selection; tapping the already checked button changes nothing and reports
		// nothing.
		mRgLanguages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Dismissing first means the dialog is closing before the activity applies the
				// language.
				dismiss();
				if (checkedId == R.id.language_rdGermany) {
					((OnLanguageSelectedListener) mActivity).OnLanguageSelected(Option.LANGUAGE_DE);
				}
				if (checkedId == R.id.language_rdFrench) {
					((OnLanguageSelectedListener) mActivity).OnLanguageSelected(Option.LANGUAGE_FR);
				}
				if (checkedId == R.id.language_rdItaly) {
					((OnLanguageSelectedListener) mActivity).OnLanguageSelected(Option.LANGUAGE_IT);
				}
			}
		});
		return view;
	}

	public interface OnLanguageSelectedListener {
		void OnLanguageSelected(String language);
	}
}
