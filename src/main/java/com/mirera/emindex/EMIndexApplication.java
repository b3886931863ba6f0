/*
 * Application object that, in onCreate, initialises DBFlow, builds the shared Config, loads the
 * stored Option and applies its language to the locale. A weak static reference exposes the
 * instance as a Context and yields null before onCreate has run.
 */
package com.mirera.emindex;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mirera.emindex.configs.Config;
import com.mirera.emindex.configs.Option;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class EMIndexApplication extends Application {
	
	private static WeakReference<EMIndexApplication> mWeakContext;
	
	private Config mConfig;
	private Option mOption;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mWeakContext = new WeakReference<EMIndexApplication>(this);
		
		FlowManager.init(this);
		mConfig = new Config(this);
		// Must be assigned before changeLocale below, which reads mOption.
		mOption = Option.get(this);
		changeLocale(mOption.getLanguage());
	}
	
	public Config getConfig() {
		return mConfig;
	}
	
	public Option getOption(){
		return mOption;
	}
	
	/**
	 * Applies the language if it differs from the stored option or from the default locale. At
	 * startup the first test is false, so only a default-locale mismatch updates the locale.
	 */
	public void changeLocale(String language) {
		if (!language.equals(mOption.getLanguage()) || !Locale.getDefault().getLanguage().equals(language)) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = getResources().getConfiguration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}
	
	public static Context getAppContext() {
		return mWeakContext == null ? null : mWeakContext.get();
	}
}
