/*
 * Syncs the method and insurer catalogs and the statistic ids from the web service into local
 * database tables. In the asynchronous download, a catalog is fetched again when its stored
 * version row is missing, older than the service's version, or in another language. The catalog's
 * rows are then deleted and rebuilt, and its version row is written last. startDownloadImmediately
 * runs the full sync off the main thread with an optional progress dialog, checkForUpdateAsync
 * only compares versions, and onActivityResume chooses between them. mIsDownloading stops a second
 * download or check from starting, and mHasNewData holds a success that came in while paused until
 * the next resume.
 */
package com.mirera.emindex.managers;

import android.os.AsyncTask;
import android.util.Log;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractActivity;
import com.mirera.emindex.database.models.EMInsurer;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMMethodInsurer;
import com.mirera.emindex.database.models.EMMethodText;
import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.database.models.EMVersion;
import com.mirera.emindex.dialog.ProgressDialogFragment;
import com.mirera.emindex.eventbus.DataUpdatedEvent;
import com.mirera.emindex.wsclient.emindex.models.ApiVersion;
import com.mirera.emindex.wsclient.emindex.models.Insurer;
import com.mirera.emindex.wsclient.emindex.models.InsurerResponse;
import com.mirera.emindex.wsclient.emindex.models.Method;
import com.mirera.emindex.wsclient.emindex.models.MethodResponse;
import com.mirera.emindex.wsclient.emindex.models.MethodText;
import com.mirera.emindex.wsclient.emindex.models.Statistic;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UpdateManager
{
	/**
	 * All three methods are called from onPostExecute, on the main thread.
	 */
	public interface Callback
	{
		void onDownloadCompleted(boolean showSuccess);

		void onDownloadFailed(String errorMessage);

		void onCheckUpdateCompleted(boolean hasNewVersion);
	}

	private AbstractActivity mActivity;
	private Callback mCallback;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the main thread. While it is true,
	 * calls to startDownloadImmediately and checkForUpdateAsync do nothing.
	 */
	private boolean mIsDownloading;
	/**
	 * The language that downloads request and that stored version rows must match.
	 */
	private String mLanguage;
	private ProgressDialogFragment mProgressDialog;
	/**
	 * True when a download succeeded while the activity was paused. onActivityResume then posts
	 * DataUpdatedEvent and clears the flag.
	 */
	private boolean mHasNewData;

	public UpdateManager(AbstractActivity activity, Callback callback)
	{
		this.mActivity = activity;
		this.mCallback = callback;
		mLanguage = mActivity.getApp().getOption().getLanguage();
		mProgressDialog = ProgressDialogFragment.newInstance();
		this.mIsDownloading = false;
		this.mHasNewData = false;
	}

	/**
	 * Affects only the next check and download. isDataAvailable reports false until data in the
	 * new language has been stored.
	 */
	public void setLanguage(String language){
		mLanguage = language;
	}

	/**
	 * With show false, the download runs silently: no dialog, no progress messages and no failure
	 * callback. A call made while a download is running is dropped.
	 */
	public void startDownloadImmediately(final boolean show)
	{
		if(!mIsDownloading)
		{
			Log.d("UpdateManager", "startDownloadImmediately show=" + show);
			AsyncTask<Integer, String, Boolean> task = new AsyncTask<Integer, String, Boolean>()
			{
				@Override
				protected void onPreExecute()
				{
					if (show)
					{
						mProgressDialog.show(mActivity.getSupportFragmentManager());
					}
					// The flag is set here because onPreExecute runs synchronously inside execute,
					// so a second call made right after this one already sees it.
					mIsDownloading = true;
				}

				@Override
				protected Boolean doInBackground(final Integer... params)
				{
					// The version rows get the language this download started with, so a
					// setLanguage meanwhile leaves them different and the next check downloads again.
					final String language = mLanguage;
					try
					{
						EMVersion localMethodVersion = new Select().from(EMVersion.class).where(
								Condition.column("name").eq("method")).querySingle();

						publishProgress(mActivity.getString(R.string.loading_download_method));
						final double apiMethodVersion = getMethodVersion();
						// Example: the stored version is 3.0 in en, the service reports 3.0, and
						// the current language is de. The language test alone forces a download.
						if (localMethodVersion == null ||
								localMethodVersion.getVersion() < apiMethodVersion ||
								!localMethodVersion.getLanguage().equals(mLanguage))
						{
							publishProgress(mActivity.getString(R.string.loading_download_method));
							final MethodResponse rps = downloadMethodData();
							List<Method> methods = rps.getMethods();

							publishProgress(mActivity.getString(R.string.loading_download_method));
							// All three method tables are cleared together, so no text or insurer
							// link from the old data is left behind.
							new Delete().from(EMMethod.class).queryClose();
							new Delete().from(EMMethodText.class).queryClose();
							new Delete().from(EMMethodInsurer.class).queryClose();

							for (Method method : methods)
							{
								if (method.getTitle() == null ||
										method.getTitle().isEmpty())
								{
									continue;
								}

								// Type 0 marks a method; the professions below are saved with type
								// 1.
								flushMethod(method, 0);

								String chapter = "";
								// Texts come in pairs: a chapter entry followed by its text entry.
								// For [chapter Intro, text T1, chapter Use, text T2], this saves
								// (Intro, T1) and (Use, T2). An entry with an empty chapter leaves
								// chapter empty, so the next entry is read as a chapter again.
								for (MethodText methodText : method.getTexts())
								{
									if (chapter.isEmpty())
									{
										chapter = methodText.getChapter();
									}
									else
									{
										flushMethodText(method.getId(), chapter, methodText.getText());
										chapter = "";
									}
								}

								for (Insurer insurer : method.getInsurers())
								{
									flushMethodInsurer(method.getId(), insurer.getID());
								}
							}

							List<Method> professions = rps.getProfessions();
							for (Method method : professions)
							{
								if (method.getTitle() == null ||
										method.getTitle().isEmpty())
								{
									continue;
								}

								flushMethod(method, 1);

								String description = "";
								String button = "";
								// Each entry fills the first empty slot it has a value for:
								// description from its text, then button. An entry that fills
								// neither saves a row with the collected description, the button
								// and its own url, then clears both slots. For [text D], [button
								// B], [url u], this saves one row (D, B, u).
								for (MethodText methodText : method.getTexts())
								{
									if (description.isEmpty() &&
											methodText.getText() != null &&
											!methodText.getText().isEmpty())
									{
										description = methodText.getText();
									}
									else if (button.isEmpty() &&
											methodText.getButton() != null &&
											!methodText.getButton().isEmpty())
									{
										button = methodText.getButton();
									}
									else
									{
										flushMethodText(method.getId(), description, button,
												methodText.getUrl());
										description = "";
										button = description;

									}
								}

								for (Insurer insurer : method.getInsurers())
								{
									flushMethodInsurer(method.getId(), insurer.getID());
								}
							}
							// Written only after every method row is saved. If the sync fails
							// part-way, the old version row (or none) remains, and the next check
							// downloads again.
							flushVersion("method", apiMethodVersion, language);
						}

						EMVersion localInsurerVersion = new Select().from(EMVersion.class).where(
								Condition.column("name").eq("insurer")).querySingle();

						publishProgress(mActivity.getString(R.string.loading_download_method));
						final double apiInsurerVersion = getInsurerVersion();
						if (localInsurerVersion == null ||
								localInsurerVersion.getVersion() < apiInsurerVersion ||
								!localInsurerVersion.getLanguage().equals(mLanguage))
						{
							publishProgress(mActivity.getString(R.string.loading_download_method));
							final InsurerResponse rps = downloadInsurerData();
							List<Insurer> insurers = rps.getInsurers();

							publishProgress(mActivity.getString(R.string.loading_download_method));
							new Delete().from(EMInsurer.class).queryClose();
							for (Insurer insurer : insurers)
							{
								if (insurer.getTitle() == null ||
										insurer.getTitle().isEmpty())
								{
									continue;
								}

								flushInsurer(insurer);
							}
							flushVersion("insurer", apiInsurerVersion, language);
						}

						// Statistics are replaced on every download, whatever the catalog versions
						// are.
						List<Statistic> statistics = mActivity.getService().getStatistic().getStatistics();
						new Delete().from(EMStatistic.class).queryClose();
						for (Statistic statistic : statistics)
						{
							if (statistic.getId() == null ||
									statistic.getId().isEmpty())
							{
								continue;
							}
							flushStatistic(statistic.getId());
						}

						// Moves the StatisticScheduler alarm to a day from now, since the
						// statistics were just refreshed.
						StatisticScheduler.scheduleStatisticRefresh(
								mActivity,
								System.currentTimeMillis() +
										StatisticScheduler.UPDATE_INTERVAL_TIME_MILIS);

					}
					catch (Exception error)
					{
						// Any exception ends the whole sync with false. Tables already finished,
						// such as the method catalog, keep their new data.
						error.printStackTrace();
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean aBoolean)
				{
					// While the activity is paused the dialog is left up. onActivityResume
					// dismisses it once mIsDownloading is false.
					if (show && !mActivity.isPaused())
					{
						mProgressDialog.dismiss();
					}
					if (!aBoolean)
					{
						// Failures are reported only for visible downloads, and with an empty
						// message.
						if (mCallback != null && show)
						{
							mCallback.onDownloadFailed("");
						}
					}
					else
					{
						if (mCallback != null)
						{
							if (!mActivity.isPaused())
							{
								mCallback.onDownloadCompleted(show);
							}
							else
							{
								// A completion while paused does not go through the callback. It
								// arrives as a DataUpdatedEvent on the next onActivityResume.
								mHasNewData = true;
							}

						}
					}
					mIsDownloading = false;
				}

				@Override
				protected void onProgressUpdate(final String... values)
				{
					if (show)
					{
						mProgressDialog.setMessage(values[0]);
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * Reports true to onCheckUpdateCompleted when either version row is missing, older than the
	 * service's, or in another language, or when the statistics table is empty. Network or
	 * database errors report false. It downloads nothing and does not set mIsDownloading.
	 */
	public void checkForUpdateAsync()
	{
		if(!mIsDownloading)
		{
			Log.d("UpdateManager", "checkForUpdateAsync");
			AsyncTask<Integer, String, Boolean> task = new AsyncTask<Integer, String,
					Boolean>()
			{
				@Override
				protected Boolean doInBackground(final Integer... params)
				{
					try
					{
						EMVersion localMethodVersion = new Select().from(EMVersion.class).where(
								Condition.column("name").eq("method")).querySingle();

						EMVersion localInsurerVersion = new Select().from(EMVersion.class).where(
								Condition.column("name").eq("insurer")).querySingle();

						EMStatistic statistic = new Select().from(EMStatistic.class)
								.querySingle();

						ApiVersion apiMethodVersionModel = mActivity.getService().getMethodVersion();
						ApiVersion apiInsurerVersionModel = mActivity.getService().getInsurerVersion();

						// The null tests come first, so the || chain stops before any getVersion
						// or getLanguage call on a missing row.
						if (localMethodVersion == null ||
								localMethodVersion.getVersion() <
										apiMethodVersionModel.getVersion() ||
								localInsurerVersion == null ||
								localInsurerVersion.getVersion() <
										apiInsurerVersionModel.getVersion() ||
								statistic == null ||
								!localInsurerVersion.getLanguage().equals(mLanguage) ||
								!localMethodVersion.getLanguage().equals(mLanguage))
						{
							return true;
						}

					}
					catch (Exception error)
					{
						error.printStackTrace();
						return false;
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean aBoolean)
				{
					if (mCallback != null)
					{
						mCallback.onCheckUpdateCompleted(aBoolean);
					}
				}
			};
			task.execute();
		}
	}

	private double getMethodVersion()
	{
		ApiVersion apiVersionModel = mActivity.getService().getMethodVersion();
		return apiVersionModel.getVersion();
	}

	private MethodResponse downloadMethodData()
	{
		return mActivity.getService().getMethod(mLanguage);
	}

	/**
	 * With no usable local data, it downloads at once and shows the dialog. Otherwise it only
	 * checks for updates, and only when Wi-Fi-only downloading is off or Wi-Fi is available.
	 */
	public void onActivityResume()
	{
		// Clears a dialog still showing from a download that ended while the activity was paused.
		if(!mIsDownloading && mProgressDialog.isShow()){
			mProgressDialog.dismiss();
		}
		if(!isDataAvailable()){
			startDownloadImmediately(true);
		}
		else if(mActivity.getApp().getOption().getDownloadViaWifi() && mActivity.isWifiAvailable() ||
		   !mActivity.getApp().getOption().getDownloadViaWifi())
		{
			checkForUpdateAsync();
		}

		if (mHasNewData)
		{
			EventBus.getDefault().post(new DataUpdatedEvent());
			mHasNewData = false;
		}
	}

	public boolean isDownloading(){
		return mIsDownloading;
	}

	/**
	 * Performs the same rebuild as startDownloadImmediately, and stamps the version row with the
	 * current mLanguage.
	 */
	private void applyMethodData(final MethodResponse rps, final double apiVersion)
	{
		List<Method> methods = rps.getMethods();
		new Delete().from(EMMethod.class).queryClose();
		new Delete().from(EMMethodText.class).queryClose();
		new Delete().from(EMMethodInsurer.class).queryClose();

		for (Method method : methods)
		{
			if (method.getTitle() == null ||
					method.getTitle().isEmpty())
			{
				continue;
			}

			flushMethod(method, 0);

			String chapter = "";
			for (MethodText methodText : method.getTexts())
			{
				if (chapter.isEmpty())
				{
					chapter = methodText.getChapter();
				}
				else
				{
					flushMethodText(method.getId(), chapter, methodText.getText());
					chapter = "";
				}
			}

			for (Insurer insurer : method.getInsurers())
			{
				flushMethodInsurer(method.getId(), insurer.getID());
			}
		}

		List<Method> professions = rps.getProfessions();
		for (Method method : professions)
		{
			if (method.getTitle() == null ||
					method.getTitle().isEmpty())
			{
				continue;
			}

			flushMethod(method, 1);

			String description = "";
			String button = "";
			for (MethodText methodText : method.getTexts())
			{
				if (description.isEmpty() &&
						methodText.getText() != null &&
						!methodText.getText().isEmpty())
				{
					description = methodText.getText();
				}
				else if (button.isEmpty() &&
						methodText.getButton() != null &&
						!methodText.getButton().isEmpty())
				{
					button = methodText.getButton();
				}
				else
				{
					flushMethodText(method.getId(), description, button, methodText.getUrl());
					description = "";
					button = description;
				}
			}

			for (Insurer insurer : method.getInsurers())
			{
				flushMethodInsurer(method.getId(), insurer.getID());
			}
		}
		flushVersion("method", apiVersion, mLanguage);
	}

	private double getInsurerVersion()
	{
		ApiVersion apiVersionModel = mActivity.getService().getInsurerVersion();
		return apiVersionModel.getVersion();
	}

	private InsurerResponse downloadInsurerData(){
		return mActivity.getService().getInsurer(mLanguage);
	}

	private void applyInsurerData(final InsurerResponse rps, final double apiVersion)
	{
		List<Insurer> insurers = rps.getInsurers();
		new Delete().from(EMInsurer.class).queryClose();
		for (Insurer insurer : insurers)
		{
			if (insurer.getTitle() == null ||
					insurer.getTitle().isEmpty())
			{
				continue;
			}

			flushInsurer(insurer);
		}
		flushVersion("insurer", apiVersion, mLanguage);
	}

	/**
	 * Synchronous: the network calls and database writes run on the calling thread. Unlike the
	 * async download, it compares only versions, so a language change alone does not trigger a
	 * refresh. Returns true when data was replaced.
	 */
	public boolean refreshMethodData()
	{
		boolean hasUpdate = false;
		EMVersion localMethodVersion = new Select().from(EMVersion.class).where(
				Condition.column("name").eq("method")).querySingle();

		final double apiMethodVersion = getMethodVersion();
		// refresh method data
		if (localMethodVersion == null ||
				localMethodVersion.getVersion() < apiMethodVersion)
		{
			applyMethodData(downloadMethodData(), apiMethodVersion);
			hasUpdate = true;
		}

		return hasUpdate;
	}

	/**
	 * Insurer counterpart of refreshMethodData, with the same version-only test and the same
	 * synchronous network and database work.
	 */
	public boolean refreshInsurerData()
	{
		boolean hasUpdate = false;
		EMVersion localInsurerVersion = new Select().from(EMVersion.class).where(
				Condition.column("name").eq("insurer")).querySingle();

		final double apiInsurerVersion = getInsurerVersion();
		if (localInsurerVersion == null ||
				localInsurerVersion.getVersion() < apiInsurerVersion)
		{
			applyInsurerData(downloadInsurerData(), apiInsurerVersion);
			hasUpdate = true;
		}
		return hasUpdate;
	}

	/**
	 * type is 0 for a method and 1 for a profession, as the download loops pass it.
	 */
	private void flushMethod(Method model, int type){
		EMMethod emModel = new EMMethod();
		emModel.setId(model.getId());
		emModel.setTitle(model.getTitle());
		emModel.setType(type);
		emModel.save();
	}

	private void flushInsurer(Insurer model){
		EMInsurer emModel = new EMInsurer();
		emModel.setId(model.getId());
		emModel.setTitle(model.getTitle());
		emModel.save();
	}

	private void flushVersion(String name, double version, String language){
		EMVersion emModel = new EMVersion();
		emModel.setName(name);
		emModel.setVersion(version);
		emModel.setLanguage(language);
		emModel.save();
	}

	private void flushMethodInsurer(String methodId, String insurerId){
		EMMethodInsurer emModel = new EMMethodInsurer();
		emModel.setMethodId(methodId);
		emModel.setInsurerId(insurerId);
		emModel.save();
	}

	/**
	 * Type 0 text row: a chapter heading and the text under it.
	 */
	private void flushMethodText(String methodId, String chapter, String text){
		EMMethodText emModel = new EMMethodText();
		emModel.setChapter(chapter);
		emModel.setText(text);
		emModel.setMethodId(methodId);
		emModel.setType(0);
		emModel.save();
	}

	/**
	 * Type 1 text row: a profession's description, button label and url.
	 */
	private void flushMethodText(String methodId, String text, String button, String url){
		EMMethodText emModel = new EMMethodText();
		emModel.setMethodId(methodId);
		emModel.setText(text);
		emModel.setButton(button);
		emModel.setUrl(url);
		emModel.setType(1);
		emModel.save();
	}

	private void flushStatistic(String id){
		EMStatistic emModel = new EMStatistic();
		emModel.setId(id);
		emModel.save();
	}

	/**
	 * True only when both version rows exist and both are in the current language. Unlike
	 * checkForUpdateAsync, it does not look at the statistics table.
	 */
	public boolean isDataAvailable(){
		EMVersion localMethodVersion = new Select().from(EMVersion.class).where(
				Condition.column("name").eq("method")).querySingle();

		EMVersion localInsurerVersion = new Select().from(EMVersion.class).where(
				Condition.column("name").eq("insurer")).querySingle();
		return !(localInsurerVersion == null ||
				localMethodVersion == null ||
				!localInsurerVersion.getLanguage().equals(mLanguage) ||
				!localMethodVersion.getLanguage().equals(mLanguage));
	}
}
