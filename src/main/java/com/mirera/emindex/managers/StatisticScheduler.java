/*
 * Keeps a local table of statistic ids refreshed about once a day. scheduleStatisticRefresh arms
 * one AlarmManager broadcast back to this receiver and stores its trigger time in shared
 * preferences. For ACTION_REFRESH, onReceive runs the refresh; for ACTION_UPDATE_ALARM and boot it
 * re-arms the alarm from the stored time. The refresh fetches statistics from the web service on
 * an AsyncTask and replaces the table. It then reschedules itself a day later, whether or not the
 * fetch worked, and posts StatisticUpdatedEvent on the main thread.
 */
package com.mirera.emindex.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mirera.emindex.configs.Config;
import com.mirera.emindex.configs.Const;
import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.eventbus.StatisticUpdatedEvent;
import com.mirera.emindex.wsclient.emindex.EMIndexClient;
import com.mirera.emindex.wsclient.emindex.models.Statistic;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class StatisticScheduler extends BroadcastReceiver
{
	public static final String PREF_UPDATE_TIME =
													"com.mirera.emindex.managers.StatisticScheduler.PREF_UPDATE_TIME";
	public static final String ACTION_UPDATE_ALARM =
													"com.mirera.emindex.managers.StatisticScheduler.ACTION_UPDATE_ALARM";
	public static final String ACTION_REFRESH =
												"com.mirera.emindex.managers.StatisticScheduler.ACTION_REFRESH";

	private static final int ALARM_CODE_STATISTIC = 1;
	/**
	 * 86,400,000 ms, one day. The product 1000 * 60 * 60 * 24 still fits in an int before it is
	 * widened to long.
	 */
	public static final long UPDATE_INTERVAL_TIME_MILIS = 1000 * 60 * 60 * 24;

	public static void scheduleStatisticRefresh(Context context, long when)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent batchUpdateIntent = new Intent(context, StatisticScheduler.class);
		batchUpdateIntent.setAction(ACTION_REFRESH);
		// The request code and action are fixed, so each call yields an equal PendingIntent. The
		// new alarm then replaces any pending one instead of adding a second.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_CODE_STATISTIC,
				batchUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC uses wall-clock time and does not wake the device. A time that has already passed
		// fires at once.
		alarmManager.set(AlarmManager.RTC, when, pendingIntent);

		SharedPreferences prefs = context.getSharedPreferences(Const.MAIN_CONTEXT,
				Context.MODE_PRIVATE);
		// onReceive re-arms from this stored time, because alarms are not kept across reboots.
		prefs.edit().putLong(StatisticScheduler.PREF_UPDATE_TIME, when).apply();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action != null)
		{
			SharedPreferences prefs = context.getSharedPreferences(Const.MAIN_CONTEXT,
					Context.MODE_PRIVATE);
			// 0 means no refresh has ever been scheduled.
			long triggerTime = prefs.getLong(PREF_UPDATE_TIME, 0);

			if (action.equals(ACTION_REFRESH))
			{
				refreshStatisticAsync(context);
			}

			if (action.equals(ACTION_UPDATE_ALARM))
			{
				// An overdue stored time is re-armed as is, so the missed refresh runs at once. A
				// missing or future time is replaced by now plus one day: a refresh due in two
				// hours moves to 24 hours from now.
				if (triggerTime > 0L && triggerTime < System.currentTimeMillis())
				{
					scheduleStatisticRefresh(context, triggerTime);
				}
				else
				{
					scheduleStatisticRefresh(context, System.currentTimeMillis()
							+ UPDATE_INTERVAL_TIME_MILIS);
				}
			}

			if (action.equals(Intent.ACTION_BOOT_COMPLETED))
			{
				// A reboot clears all alarms, so the stored time is re-armed as is: an overdue one
				// fires at once, a future one when it is due. A missing one schedules nothing here.
				if (triggerTime > 0L)
				{
					scheduleStatisticRefresh(context, triggerTime);
				}
			}
		}
	}

	private void refreshStatisticAsync(final Context context)
	{
		Config config = new Config(context);

		OkHttpClient okHttpClient = new OkHttpClient();
		// 10485760 bytes gives a 10 MiB HTTP response cache.
		okHttpClient.setCache(new Cache(config.getCacheDir(), 10485760L));

		// UPPER_CAMEL_CASE maps a Java field such as id to the JSON key Id.
		final Gson gson = new GsonBuilder().setFieldNamingPolicy(
				FieldNamingPolicy.UPPER_CAMEL_CASE).create();

		// The system property emindex.service, when set, replaces the default endpoint.
		RestAdapter rstAdapter = new RestAdapter.Builder().setConverter(
				new GsonConverter(gson)).setEndpoint(System.getProperty("emindex.service", Const.SERVICE_NAMESPACE)).setLogLevel(
				RestAdapter.LogLevel.NONE).setClient(new OkClient(okHttpClient)).build();

		final EMIndexClient client = rstAdapter.create(EMIndexClient.class);
		// Keeps the broadcast, and so the process, alive until onPostExecute has run.
		final PendingResult pendingResult = goAsync();

		AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>()
		{
			@Override
			protected Boolean doInBackground(final Integer... params)
			{
				try
				{
					List<Statistic> statistics = client.getStatistic().getStatistics();
					// Old rows are deleted only after the fetch has returned, so a failed request
					// leaves the previous statistics in place.
					new Delete().from(EMStatistic.class).queryClose();
					for (Statistic statistic : statistics)
					{
						if (statistic.getId() == null ||
								statistic.getId().isEmpty())
						{
							continue;
						}
						EMStatistic m = new EMStatistic();
						m.setId(statistic.getId());
						m.save();
					}

				}
				catch (Exception error)
				{
					error.printStackTrace();
					return null;
				}
				finally
				{
					// This runs on success and on failure alike, so a failed refresh is retried a
					// day later and the alarm chain keeps going.
					StatisticScheduler.scheduleStatisticRefresh(
							context,
							System.currentTimeMillis() +
									StatisticScheduler.UPDATE_INTERVAL_TIME_MILIS);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// On the main thread, so open detail screens can refresh their views.
				EventBus.getDefault().post(new StatisticUpdatedEvent());
				pendingResult.finish();
			}
		};
		task.execute();
	}
}
