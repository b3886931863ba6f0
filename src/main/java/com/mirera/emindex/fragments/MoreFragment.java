package com.mirera.emindex.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mirera.emindex.PortraitMainActivity;
import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.dialog.LanguageChooserDialogFragment;

import java.util.Calendar;
import java.util.Locale;

public class MoreFragment extends AbstractFragment implements View.OnClickListener
{
    private Switch mWifi;
    private Button mBtnLanguage;
    private Button mBtnSendMail;
    private Button mBtnAppStore;
    private Button mBtnHomePage;
    private Button mBtnShare;
    private Button mBtnAbout;
    private TextView mTxtCopyRight;

    public static MoreFragment newInstance()
    {
        return new MoreFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate view
        View view = inflater.inflate(R.layout.frag_more, container, false);

        mWifi = (Switch) view.findViewById(R.id.more_swWifi);
        mBtnLanguage = (Button) view.findViewById(R.id.more_btnLanguage);
        mBtnSendMail = (Button) view.findViewById(R.id.more_btnEmail);
        mBtnAppStore = (Button) view.findViewById(R.id.more_btnAppStore);
        mBtnHomePage = (Button) view.findViewById(R.id.more_btnHomePage);
        mBtnShare = (Button) view.findViewById(R.id.more_btnShare);
        mBtnAbout = (Button) view.findViewById(R.id.more_btnAbout);
        mTxtCopyRight = (TextView) view.findViewById(R.id.more_tvCopyright);

        // Reads the saved option before attaching the listener, so setting the initial state does
        // not trigger a save.
        mWifi.setChecked(mActivity.getApp().getOption().getDownloadViaWifi());
        mWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mActivity.getApp().getOption().setDownloadViaWifi(isChecked);
                // Saving on every toggle keeps the stored option in step with the switch without a
                // separate save step later.
                mActivity.getApp().getOption().save(mActivity.getApp());
            }
        });

        // Hide wifi switch on tablets
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // The is_tablet resource boolean chooses whether the switch appears, so a tablet layout
        // never shows it.
        mWifi.setVisibility(isTablet ? View.GONE : View.VISIBLE);

        try
        {
            if (mTxtCopyRight != null)
                mTxtCopyRight.setText(String.format(Locale.US, getString(R.string.text_more_copyright), Calendar.getInstance().get(Calendar.YEAR)));
        }
        catch (Exception e)
        {
        }

        mBtnLanguage.setOnClickListener(this);
        mBtnSendMail.setOnClickListener(this);
        mBtnAppStore.setOnClickListener(this);
        mBtnHomePage.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnAbout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the portrait activity has a tab title to refresh, and other hosts are left alone.
        if (mActivity instanceof PortraitMainActivity)
            ((PortraitMainActivity) mActivity).updateTabTitle();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.more_btnAbout:
                ((ContainerFragment) getParentFragment()).replaceFragment(AboutFragment.newInstance(), true);
                break;

            case R.id.more_btnLanguage:
                LanguageChooserDialogFragment.newInstance().show(getFragmentManager());
                break;
            case R.id.more_btnAppStore:
                // First tries the store app's own URI scheme with this package name. If no
                // activity handles it, the same details page is opened as a web URL.
                String appPackageName = mActivity.getPackageName();
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.more_btnEmail:
                // ACTION_SENDTO with a bare mailto URI limits the chooser to email apps, and the
                // subject and body are filled from string resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_mail_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_mail_body));

                startActivity(Intent.createChooser(emailIntent, getString(R.string.more_btn_email)));
                break;
            case R.id.more_btnShare:
                // The share button opens a fixed web page in a viewer instead of sending a share
                // intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.directory.example")));
                break;
            case R.id.more_btnHomePage:
                // The home page address comes from a string resource, so it can differ per locale.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.home_page))));
                break;
        }
    }
}
