/*
 * Hosts the main screen in landscape. Four radio buttons act as tabs and are kept mutually
 * exclusive by hand in onCheckedChanged, which moves the ViewPager, refreshes the toolbar title
 * and back icon, and posts a TabChangedEvent. Each page is a ContainerFragment looked up by tag.
 * Back presses go first to a registered listener, then to the current tab's container, and only
 * then to the default handling. A sliding More panel holds settings and link buttons. An
 * UpdateManager created in onCreate reports results through callbacks that show a toast, recreate
 * the activity or post a DataUpdatedEvent.
 */
package com.mirera.emindex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.emindex.adapters.TabViewPagerAdapter;
import com.mirera.emindex.dialog.ConfirmDialogFragment;
import com.mirera.emindex.dialog.LanguageChooserDialogFragment;
import com.mirera.emindex.eventbus.DataUpdatedEvent;
import com.mirera.emindex.eventbus.TabChangedEvent;
import com.mirera.emindex.fragments.ContainerFragment;
import com.mirera.emindex.managers.StatisticScheduler;
import com.mirera.emindex.managers.UpdateManager;
import com.michael.easydialog.EasyDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Locale;

/**
 * alternative {@link MainActivity} for devices with large screen 
 * in landscape mode
 *
 */
public class LandscapeMainActivity extends MainActivity
							implements UpdateManager.Callback,
										ConfirmDialogFragment.ConfirmDialogClick,
										View.OnClickListener,
										CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Created in onCreate and used by onResume, the update callbacks and the tab listener, so none
	 * of those may run before onCreate.
	 */
	private UpdateManager mUpdate;
	/**
	 * Optional; when set, it gets the first chance at every back press.
	 */
	private OnBackPressedListener mBackListener;
	
	/**
	 * Whether the More panel is slid open; only clicks on the More tab flip it, not the About
	 * button.
	 */
	private boolean mMoreExpanded = false;
	/**
	 * Position (0 to 3) of the last tab clicked; it lets a repeat click on More close the panel,
	 * while a click on More coming from another tab leaves an open panel as it is.
	 */
	private int mLastTabClicked = 0;
	
	private TextView mTitle;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	
	private FrameLayout mExpLayout;
	private ImageView mImgBack,mBtnInfo;
	private RadioButton mRdMethod,mRdTherapist,mRdInsurer,mRdMore;
	private ImageView mIconCollapse;
	
	private Switch mWifi;
	private Button mBtnLanguage,mBtnSendMail,mBtnAppStore,mBtnHomePage,mBtnShare,mBtnAbout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks this layout to landscape, following the sensor between the two landscape
		// rotations.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.activity_landscape_main);
		Log.w("Tablet", ""+getResources().getBoolean(R.bool.is_tablet));
		
        mTitle = (TextView) findViewById(R.id.toolbar_tvTitle);
	    mPager = (ViewPager) findViewById(R.id.main_viewPager);
	    // A four-page pager has at most three neighbours, so a limit of 4 keeps every tab's
	    // ContainerFragment alive and reachable through findFragmentByTag.
	    mPager.setOffscreenPageLimit(4);
	    mPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager());
	    mPager.setAdapter(mPagerAdapter);
	    
	    mExpLayout = (FrameLayout) findViewById(R.id.main_expLayoutMore);
	    mImgBack = (ImageView) findViewById(R.id.toolbar_ivNavigate);
	    mBtnInfo = (ImageView) findViewById(R.id.toolbar_icInfo);
	    mRdMethod = (RadioButton) findViewById(R.id.main_rdMethod);
	    mRdTherapist = (RadioButton) findViewById(R.id.main_rdTherapist);
	    mRdInsurer = (RadioButton) findViewById(R.id.main_rdInsurer);
	    mRdMore = (RadioButton) findViewById(R.id.main_rdMore);
	    mIconCollapse = (ImageView) findViewById(R.id.main_iconCollapse);
	    
	    // Binds the More panel views that onClick handles, so it runs before the listeners are
	    // attached.
	    setUpMoreLayout();
	    // The description text of the shared More layout is not shown on this screen.
	    findViewById(R.id.more_tvDescription).setVisibility(View.GONE);
	    
	    // add event handlers
	    mRdMethod.setOnCheckedChangeListener(this);
	    mRdTherapist.setOnCheckedChangeListener(this);
	    mRdInsurer.setOnCheckedChangeListener(this);
	    mRdMore.setOnCheckedChangeListener(this);
	    mRdMethod.setOnClickListener(this);
	    mRdTherapist.setOnClickListener(this);
	    mRdInsurer.setOnClickListener(this);
	    mRdMore.setOnClickListener(this);
	    mImgBack.setOnClickListener(this);
	    mBtnInfo.setOnClickListener(this);
	    
	    // check for update
	    mUpdate = new UpdateManager(this, this);
		
	    // set alarm for update statistics
	    sendBroadcast(new Intent(StatisticScheduler.ACTION_UPDATE_ALARM));
	    
	    // Title and back icon follow whichever button the layout starts checked; no checked-change
	    // callback has fired yet at this point.
	    updateTabTitle();
	    updateNavigationIcon();
	}
	
	/**
	 * Tests every button instead of stopping at the first match, so a later checked button
	 * overrides an earlier one. The More tab shows the About label as its title, and with none
	 * checked the title is left unchanged.
	 */
	public void updateTabTitle() {
		if(mRdMethod.isChecked())
			setTitleText(R.string.title_method);
		if(mRdTherapist.isChecked())
			setTitleText(R.string.title_therapist);
		if(mRdInsurer.isChecked())
			setTitleText(R.string.title_insurer);
		if(mRdMore.isChecked())
			setTitleText(R.string.more_btn_about);
	}
	
	/**
	 * Slides the More panel by its own height in 150 ms with a linear interpolator: up when called
	 * with true, down when called with false, and turns the collapse icon to 180 or 0 degrees to
	 * match. A panel that is still INVISIBLE is first shifted up by its height with no duration
	 * and made visible; the method then calls itself once to take the animated branch. Example:
	 * height 300, called with false while invisible, moves by -300 at once, then by +300 over 150
	 * ms and ends where the layout placed it.
	 */
	private void toggleMoreLayout(boolean is_expanded) {
		if(mExpLayout.getVisibility() == View.INVISIBLE) {
			int height = mExpLayout.getHeight();
			mExpLayout.animate().yBy(-height).setDuration(0).start();
			mExpLayout.setVisibility(View.VISIBLE);
			toggleMoreLayout(is_expanded);
		}else{
			int height = mExpLayout.getHeight();
			if(is_expanded) height = -height;
			mExpLayout.animate().yBy(height).setDuration(150).setInterpolator(new LinearInterpolator()).start();
			mIconCollapse.animate().rotation(is_expanded?180:0).setDuration(150).start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUpdate.onActivityResume();
	}
	
	/**
	 * Binds the More panel controls. Each Wi-Fi switch change is written to Option and saved at
	 * once, and the six buttons route to onClick.
	 */
	private void setUpMoreLayout() {
		mWifi = (Switch) findViewById(R.id.more_swWifi);
		mBtnLanguage = (Button) findViewById(R.id.more_btnLanguage);
		mBtnSendMail = (Button) findViewById(R.id.more_btnEmail);
		mBtnAppStore = (Button) findViewById(R.id.more_btnAppStore);
		mBtnHomePage = (Button) findViewById(R.id.more_btnHomePage);
		mBtnShare = (Button) findViewById(R.id.more_btnShare);
		mBtnAbout = (Button) findViewById(R.id.more_btnAbout);
		
		mWifi.setChecked(getApp().getOption().getDownloadViaWifi());
		mWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getApp().getOption().setDownloadViaWifi(isChecked);
				getApp().getOption().save(getApp());
			}
		});
		
		// set copyright text
        TextView tvCopyRight = (TextView) findViewById(R.id.more_tvCopyright);
        if (tvCopyRight != null)
        	tvCopyRight.setText(String.format(Locale.US, getString(R.string.text_more_copyright), Calendar.getInstance().get(Calendar.YEAR)));
        
        // add event handler
        mBtnLanguage.setOnClickListener(this);
        mBtnSendMail.setOnClickListener(this);
        mBtnAppStore.setOnClickListener(this);
        mBtnHomePage.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnAbout.setOnClickListener(this);
	}
	
	/**
	 * Maps the checked button to a pager position. If several are checked the last test wins, and
	 * if none is checked it returns 0.
	 */
	private int getSelectedTabPosition() {
		int tab = 0;
		if(mRdMethod.isChecked()) tab = 0;
		if(mRdTherapist.isChecked()) tab = 1;
		if(mRdInsurer.isChecked()) tab = 2;
		if(mRdMore.isChecked()) tab = 3;
		return tab;
	}
	
	/**
	 * Shows the toolbar back arrow only while the current tab's container has child fragments on
	 * its back stack. The icon is left unchanged when no fragment carries the tag.
	 */
	public void updateNavigationIcon() {
		// Depends on the adapter registering each page under this tag, built from the pager's view
		// id and the position.
		String tag = "android:switcher:"+mPager.getId()+":"+getSelectedTabPosition();
		final ContainerFragment frag =
		(ContainerFragment) getSupportFragmentManager().findFragmentByTag(tag);
		
		if (frag != null) {
			boolean backStack = frag.getChildFragmentManager().getBackStackEntryCount() > 0;
			setCanGoBack(backStack);
		}
	}
	
	public void setTitleText(String title) {
		mTitle.setText(title);
	}
	
	public void setTitleText(int resId) {
		mTitle.setText(resId);
	}

	/**
	 * A listener that returns true consumes the event; otherwise the current tab's container tries
	 * popFragment, and the default back behaviour runs only when that returns false or no
	 * container is found.
	 */
	@Override
	public void onBackPressed() {
		if (mBackListener != null && mBackListener.OnBackPressed()) {
			return;
		};
		
		boolean forwardToContainer = false;
		String tag = "android:switcher:"+mPager.getId()+":"+getSelectedTabPosition();
		final ContainerFragment cFrag =
		(ContainerFragment) getSupportFragmentManager().findFragmentByTag(tag);
		if (cFrag != null) {
			forwardToContainer = cFrag.popFragment();
		}
		if (!forwardToContainer) {
			super.onBackPressed();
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
		mImgBack.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
	}

	/**
	 * Works on the container at the given position, not the current tab, by calling its
	 * popFragment; does nothing if no fragment has that tag.
	 */
	@Override
	public void popAllBackStackOnTab(int position) {
		String tag = "android:switcher:"+mPager.getId()+":"+position;
		final ContainerFragment cFrag =
		(ContainerFragment) getSupportFragmentManager().findFragmentByTag(tag);
		if (cFrag != null) {
			cFrag.popFragment();
		}
	}

	/**
	 * Checking a button fires onCheckedChanged, which unchecks the others and moves the pager;
	 * positions outside 0 to 3 are ignored.
	 */
	@Override
	public void setTab(int position) {
		if(position == 0) mRdMethod.setChecked(true);
		if(position == 1) mRdTherapist.setChecked(true);
		if(position == 2) mRdInsurer.setChecked(true);
		if(position == 3) mRdMore.setChecked(true);
	}

	/**
	 * The error text is discarded; the user only sees a generic failure toast.
	 */
	@Override
	public void onDownloadFailed(String error) {
		Toast.makeText(this, R.string.download_data_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadCompleted(boolean isFirstUpdate) {
		// The first download restarts the activity so it is rebuilt. Otherwise subscribers get a
		// DataUpdatedEvent.
		if (isFirstUpdate) {
			finish();
			startActivity(getIntent());
		}else
			EventBus.getDefault().post(new DataUpdatedEvent());
	}

	/**
	 * When an update is found, the download starts at once with false passed, while the
	 * user-driven paths in this class pass true.
	 */
	@Override
	public void onCheckUpdateCompleted(boolean is_update) {
		if (is_update) mUpdate.startDownloadImmediately(false);
	}

	/**
	 * Both request codes lead to the same immediate download; other codes are ignored.
	 */
	@Override
	public void yesClick(int requestCode) {
		if(requestCode == REQ_CONFIRM_DOWNLOAD)
			mUpdate.startDownloadImmediately(true);
		if(requestCode == REQ_CONFIRM_TRYAGAIN)
			mUpdate.startDownloadImmediately(true);
	}

	@Override
	public void noClick(int requestCode) {
		// nothing
	}
	
	/**
	 * Order matters here. changeLocale compares the new language with the stored Option before
	 * setLanguage overwrites it. The option is then saved, and the activity is recreated from its
	 * own intent so every view reloads its strings.
	 */
	@Override
	public void OnLanguageSelected(String language) {
		mUpdate.setLanguage(language);
		getApp().changeLocale(language);
		getApp().getOption().setLanguage(language);
		getApp().getOption().save(this);
		finish();
		startActivity(getIntent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_ivNavigate:
			onBackPressed();
			break;
		case R.id.toolbar_icInfo:
			// Popup anchored to the info icon and closed by touching outside, with side margins of
			// half the icon's right padding.
			new EasyDialog(this)
		    .setLayoutResourceId(R.layout.popup_info)
		    .setBackgroundColor(Color.WHITE)
		    .setLocationByAttachedView(mBtnInfo)
		    .setGravity(1)
		    .setTouchOutsideDismiss(true)
		    .setMarginLeftAndRight(mBtnInfo.getPaddingRight()/2, mBtnInfo.getPaddingRight()/2)
		    .setOutsideColor(Color.parseColor("#3f000000"))
		    .show();
			break;
		case R.id.main_rdMethod:
			mLastTabClicked = 0;
			break;
			
		case R.id.main_rdTherapist:
			mLastTabClicked = 1;
			break;
			
		case R.id.main_rdInsurer:
			mLastTabClicked = 2;
			break;
			
		case R.id.main_rdMore:
			// Example: on Method with the panel closed, a click on More opens the panel and sets
			// the flag, and a second click on More closes it because the last tab was 3. If the
			// panel is open and the user picks Method and then More, the last tab is 0 and the
			// flag is true, so the panel stays open.
			if(mLastTabClicked == 3 || !mMoreExpanded) {
				toggleMoreLayout(mMoreExpanded);
				mMoreExpanded = mMoreExpanded ? false : true;
			}
			mLastTabClicked = 3;
			break;

		case R.id.more_btnAbout:
			// Selects the More tab and forces the panel visible without touching mMoreExpanded or
			// the slide position.
			mRdMore.setChecked(true);
			mExpLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.more_btnLanguage:
			LanguageChooserDialogFragment.newInstance().show(getSupportFragmentManager());
			break;

		case R.id.more_btnAppStore:
		    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
		    // Tries the store app's market URI first; if no activity handles it, falls back to the
		    // store's web page.
		    try {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		    } catch (ActivityNotFoundException anfe) {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		    }
			break;

		case R.id.more_btnEmail:
			// ACTION_SENDTO with a bare mailto URI limits the chooser to email apps and leaves the
			// recipient for the user to fill in.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_mail_subject));
			emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_mail_body));
			startActivity(Intent.createChooser(emailIntent, getString(R.string.more_btn_email)));
			break;

		case R.id.more_btnShare:
			// Opens a fixed web page in a browser rather than a share sheet.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.emindex.ch")));
			break;

		case R.id.more_btnHomePage:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.home_page))));
			break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked calls are ignored. Unchecking the siblings below re-enters this method with
		// false, which returns at once.
		if(isChecked){
			int nextPos = 0;
			switch (buttonView.getId()) {
			case R.id.main_rdMethod:
				nextPos = 0;
				mRdInsurer.setChecked(false);
				mRdTherapist.setChecked(false);
				mRdMore.setChecked(false);
				break;
				
			case R.id.main_rdTherapist:
				nextPos = 1;
				mRdInsurer.setChecked(false);
				mRdMethod.setChecked(false);
				mRdMore.setChecked(false);
				break;
				
			case R.id.main_rdInsurer:
				nextPos = 2;
				mRdMethod.setChecked(false);
				mRdTherapist.setChecked(false);
				mRdMore.setChecked(false);
				break;
				
			case R.id.main_rdMore:
				nextPos = 3;
				mRdInsurer.setChecked(false);
				mRdTherapist.setChecked(false);
				mRdMethod.setChecked(false);
				break;

			default:
				break;
			}
			
			// Switches pages without the slide animation.
			mPager.setCurrentItem(nextPos, false);
			updateTabTitle();
			updateNavigationIcon();
			// Subscribers get the new position only after the pager, title and back icon are
			// updated. The check that follows indexes the TAB enum by position, so only 0 (METHOD)
			// and 2 (INSURER) start a download when UpdateManager reports no data.
			EventBus.getDefault().post(new TabChangedEvent(nextPos));
			
			// if data is not complete and tab with data List is selected
			// start the download
			if ((TAB.values()[nextPos] == TAB.METHOD || TAB.values()[nextPos] == TAB.INSURER) && !mUpdate.isDataAvailable()) {
				mUpdate.startDownloadImmediately(true);
			}
		}
	}

}
