/*
 * Abstract contract for the main screen that its fragments call: back-press hooks, the update
 * manager, back-icon control and tab switching by pager position.
 */
package com.mirera.emindex;

import com.mirera.emindex.abstracts.AbstractActivity;
import com.mirera.emindex.dialog.ConfirmDialogFragment;
import com.mirera.emindex.dialog.LanguageChooserDialogFragment;
import com.mirera.emindex.managers.UpdateManager;

public abstract class MainActivity extends AbstractActivity
									implements LanguageChooserDialogFragment.OnLanguageSelectedListener,
												UpdateManager.Callback,
												ConfirmDialogFragment.ConfirmDialogClick {

	public static final int REQ_CONFIRM_DOWNLOAD = 1;
	public static final int REQ_CONFIRM_TRYAGAIN = 2;
	
	/**
	 * Declaration order is the pager order (METHOD 0, THERAPIST 1, INSURER 2, MORE 3), because
	 * callers index TAB.values() by position.
	 */
	public enum TAB {METHOD,THERAPIST,INSURER,MORE}
	
	public abstract void setOnBackPressedListener(OnBackPressedListener listener);
	public abstract UpdateManager getUpdateManager();
	public abstract void setCanGoBack(boolean canGoBack);
	public abstract void popAllBackStackOnTab(int position);
	public abstract void setTab(int position);
	
	public interface OnBackPressedListener {
		/** return true if the event is handled, return false if event is not handled */
		boolean OnBackPressed();
	}
	
}
