/*
 * Base activity that opens the app's private preferences and builds the web service client in
 * onCreate, then exposes them along with the application object and a paused flag kept by onResume
 * and onPause.
 */
package com.mirera.emindex.abstracts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mirera.emindex.EMIndexApplication;
import com.mirera.emindex.configs.Const;
import com.mirera.emindex.wsclient.emindex.EMIndexClient;
import com.mirera.emindex.wsclient.emindex.ServiceBuilder;

public class AbstractActivity extends AppCompatActivity {

	protected SharedPreferences mPrefs;
	protected EMIndexClient mClient;
	/**
	 * Starts true, so isPaused reports true until the first onResume.
	 */
	private boolean paused = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences(Const.MAIN_CONTEXT, Context.MODE_PRIVATE);
		mClient = new ServiceBuilder(this).build();
	}

	public boolean isWifiAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network, when it is not connected, or when it is not
		// Wi-Fi.
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Null if called before onCreate.
	 */
	public EMIndexClient getService() {
		return mClient;
	}

	public SharedPreferences getSharedPreferences() {
		return mPrefs;
	}

	public EMIndexApplication getApp() {
		return (EMIndexApplication)getApplication();
	}
}
