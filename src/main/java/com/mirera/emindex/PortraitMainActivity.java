/*
 * Shows the app's sections as tabs in a ViewPager, where each page is a ContainerFragment with its
 * own child back stack, and keeps the toolbar title and navigation icon in step with the selected
 * tab and the depth of that stack. A back press goes first to a registered listener, then to the
 * current tab's container, and only after that to the default handling. The UpdateManager created
 * in onCreate reports through the callbacks below, and both a first download and a language change
 * restart the activity with its own intent. Bus events arrive only between onStart and onStop.
 */
package com.mirera.emindex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.emindex.adapters.TabViewPagerAdapter;
import com.mirera.emindex.dialog.ConfirmDialogFragment;
import com.mirera.emindex.eventbus.DataUpdatedEvent;
import com.mirera.emindex.eventbus.HideTabEvent;
import com.mirera.emindex.eventbus.TabChangedEvent;
import com.mirera.emindex.fragments.ContainerFragment;
import com.mirera.emindex.managers.StatisticScheduler;
import com.mirera.emindex.managers.UpdateManager;
import com.michael.easydialog.EasyDialog;

import de.greenrobot.event.EventBus;

public class PortraitMainActivity extends MainActivity
		implements UpdateManager.Callback, ConfirmDialogFragment.ConfirmDialogClick {

	private PagerAdapter mPagerAdapter;
	private TabLayout mTabs;
	private UpdateManager mUpdate;
	private OnBackPressedListener mBackListener;
	private ViewPager mPager;
	private Toolbar mToolbar;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		mToolbar.setNavigationIcon(R.drawable.ic_main);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the current page's container by the tag format FragmentPagerAdapter uses
				// for its pages; null means that page has not been created yet, and then the click
				// does nothing.
				String tag = "android:switcher:" + mPager.getId() + ":" + mTabs.getSelectedTabPosition();
				ContainerFragment childFragment = (ContainerFragment)getSupportFragmentManager().findFragmentByTag(tag);
				if (childFragment != null) {
					childFragment.popFragment();
				}
			}
		});

		Log.w("Tablet", "" +getResources().getBoolean(R.bool.is_tablet));
		mTitle = (TextView)mToolbar.findViewById(R.id.toolbar_tvTitle);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		mPager = (ViewPager)findViewById(R.id.main_viewPager);
		// A limit of 4 keeps up to four pages on each side alive, so with these four tabs every
		// container and its back stack survive tab switches and stay findable by tag.
		mPager.setOffscreenPageLimit(4);

		mPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		mTabs = (TabLayout)findViewById(R.id.main_tabs);
		mTabs.setupWithViewPager(mPager);

		mTabs.getTabAt(0).setIcon(R.drawable.tabview_method).setText(R.string.title_method);
		mTabs.getTabAt(1).setIcon(R.drawable.tabview_therapist).setText(R.string.title_therapist);
		mTabs.getTabAt(2).setIcon(R.drawable.tabview_insurer).setText(R.string.title_insurer);
		mTabs.getTabAt(3).setIcon(R.drawable.tabview_more).setText(R.string.title_more);

		mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mPager.setCurrentItem(tab.getPosition(), false);
				updateTabTitle();
				updateNavigationIcon();
				EventBus.getDefault().post(new TabChangedEvent(tab.getPosition()));
				invalidateOptionsMenu();

				// The enum is indexed by tab position, so its order must match the tab order; only
				// the method and insurer tabs start a download, and only while no data is
				// available.
				if (
					(TAB.values()[tab.getPosition()] == TAB.METHOD
					|| TAB.values()[tab.getPosition()] == TAB.INSURER)
					&& !mUpdate.isDataAvailable()
				) {
					mUpdate.startDownloadImmediately(true);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// The tab listener above reads mUpdate, so it relies on no tab selection firing before
		// this assignment.
		mUpdate = new UpdateManager(this, this);

		// Sent on every creation, including the restarts after a first download or a language
		// change.
		sendBroadcast(new Intent(StatisticScheduler.ACTION_UPDATE_ALARM));

		// The listener only reacts to later selections, so the starting tab's title and icon are
		// set here.
		updateTabTitle();
		updateNavigationIcon();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so onEvent only runs while the activity is started.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The search screens post this: the tab bar hides while their search box holds text.
	 */
	public void onEvent(HideTabEvent event) {
		mTabs.setVisibility(event.isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUpdate.onActivityResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_info) {
			View anchor = findViewById(R.id.action_info);
			// The popup hangs off the info action's view, and its side margins are half that
			// view's right padding, e.g. 24 px of padding gives 12 px on each side.
			new EasyDialog(this)
					.setLayoutResourceId(R.layout.popup_info)
					.setBackgroundColor(Color.WHITE)
					.setLocationByAttachedView(anchor)
					.setGravity(1)
					.setTouchOutsideDismiss(true)
					.setMarginLeftAndRight(anchor.getPaddingRight() / 2, anchor.getPaddingRight() / 2)
					.setOutsideColor(Color.parseColor("#3f000000"))
					.show();
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateTabTitle() {
		// Positions outside 0 to 3, including -1 when no tab is selected, leave the title
		// unchanged.
		switch (mTabs.getSelectedTabPosition()) {
			case 0:
				this.setTitleText(R.string.title_method);
				break;
			case 1:
				this.setTitleText(R.string.title_therapist);
				break;
			case 2:
				this.setTitleText(R.string.title_insurer);
				break;
			case 3:
				this.setTitleText(R.string.title_more);
				break;
		}
	}

	public void updateNavigationIcon() {
		String tag = "android:switcher:" + mPager.getId() + ":" + mTabs.getSelectedTabPosition();
		ContainerFragment childFragment = (ContainerFragment)getSupportFragmentManager().findFragmentByTag(tag);

		if (childFragment != null) {
			// Shows the back arrow while the current tab's container has entries on its child back
			// stack; if the container is not found, the icon stays as it was.
			this.setCanGoBack((childFragment.getChildFragmentManager().getBackStackEntryCount() > 0));
		}
	}

	public void setTitleText(String title) {
		mTitle.setText(title);
	}
	public void setTitleText(int resId) {
		mTitle.setText(resId);
	}

	@Override
	public void onBackPressed() {
		// A listener returning true consumes the press. Otherwise the current tab's container gets
		// to pop, and the default back handling, which may finish the activity, runs only when
		// nothing was popped or no container was found.
		if (mBackListener == null || mBackListener.OnBackPressed() == false)  {
			boolean result = false;
			String tag = "android:switcher:" + mPager.getId() + ":" + mTabs.getSelectedTabPosition();
			ContainerFragment childFragment = (ContainerFragment)getSupportFragmentManager().findFragmentByTag(tag);

			if (childFragment != null) {
				result = childFragment.popFragment();
			}

			if (result == false) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mBackListener = listener;
	}

	@Override
	public UpdateManager getUpdateManager() {
		return mUpdate;
	}

	@Override
	public void setCanGoBack(boolean canGoBack) {
		if (getSupportActionBar() != null) {
			mToolbar.setNavigationIcon(canGoBack ? R.drawable.ic_arrow_back_white_48pt : R.drawable.ic_main);
		}
	}

	@Override
	public void setTab(int position) {
		// Positions at or past the tab count are ignored; selecting a different tab fires the
		// listener above, which updates title, icon and data.
		if(position<mTabs.getTabCount()) mTabs.getTabAt(position).select();
	}

	@Override
	public void popAllBackStackOnTab(int position) {
		String tag = "android:switcher:" + mPager.getId() + ":" + position;
		ContainerFragment childFragment = (ContainerFragment)getSupportFragmentManager().findFragmentByTag(tag);
		if (childFragment != null) {
			// Calls popFragment once on that tab's container, the same call the navigation icon
			// makes for the current tab.
			childFragment.popFragment();
		}
	}

	@Override
	public void onDownloadFailed(String error) {
		// The error text is not shown; the user sees only a short generic message.
		Toast.makeText(this, R.string.download_data_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadCompleted(boolean isFirstUpdate) {
		if (isFirstUpdate) {
			// After the first download the activity recreates itself from its own intent so its
			// tabs start over with the new data; later downloads only notify subscribers through
			// the bus.
			finish();
			startActivity(getIntent());
		} else {
			EventBus.getDefault().post(new DataUpdatedEvent());
		}
	}

	@Override
	public void onCheckUpdateCompleted(boolean isUpdateAvailable) {
		if (isUpdateAvailable) {
			// Passes false, where the tab and dialog paths pass true.
			mUpdate.startDownloadImmediately(false);
		}
	}


	/*
     * Click listener for dialogs
     */
	@Override
	public void yesClick(int requestCode){
		// Both confirm requests start the download. Other codes are ignored.
		if (requestCode == REQ_CONFIRM_DOWNLOAD) {
			mUpdate.startDownloadImmediately(true);
		}
		if (requestCode == REQ_CONFIRM_TRYAGAIN) {
			mUpdate.startDownloadImmediately(true);
		}
	};

	@Override
	public void noClick(int requestCode){ };

	@Override
	public void OnLanguageSelected(String lang) {
		// The language goes to the update manager, the app locale and the stored options, which
		// are saved before the activity restarts itself to pick up the new resources.
		mUpdate.setLanguage(lang);
		getApp().changeLocale(lang);
		getApp().getOption().setLanguage(lang);
		getApp().getOption().save(PortraitMainActivity.this);
		finish();
		startActivity(getIntent());
	}
}
