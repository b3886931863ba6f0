/*
 * Runs one place autocomplete request per country code and passes the merged results to a weakly
 * held observer. query() swaps in a fresh callback for each country and sends its request, and
 * each callback keeps its own country's places. The first answer schedules one delayed handler
 * message. When that message runs, the handler joins the places of every current callback in
 * country order. The callbacks and the handler share mCallbacks and mPendingPlaceChanged.
 */
package com.mirera.emindex.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractActivity;
import com.mirera.emindex.wsclient.googleplace.GooglePlaceClient;
import com.mirera.emindex.wsclient.googleplace.ServiceBuilder;
import com.mirera.emindex.wsclient.googleplace.models.GooglePlaceAutoComplete;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceAutoCompleteHelper {
    private static final int MSG_UPDATE_RESULT = 1000;
    private final GooglePlaceClient mGoogleClient;

    private final Context mContext;
    private WeakReference<Observer> mWeakObserver;
    /**
     * One callback per country, in the given order; only answers to callbacks still listed here
     * are kept and merged.
     */
    private final ArrayList<GoogleClientCallback> mCallbacks;

    private final MyHandler mHandler;
    /**
     * True from the first answer that schedules an update until the handler runs, so answers
     * arriving in between add no extra message.
     */
    private boolean mPendingPlaceChanged;

    public PlaceAutoCompleteHelper(AbstractActivity context, String[] countryCodes) {
        super();

        mContext = context.getApplicationContext();
        mGoogleClient = new ServiceBuilder(context).build();

        mCallbacks = new ArrayList<GoogleClientCallback>();
        // Handler() binds to the looper of the constructing thread, so the helper has to be built
        // on a looper thread; merging and observer calls run there.
        mHandler = new MyHandler();
        mPendingPlaceChanged = false;

        // With no country codes, query() sends nothing and the observer is never called.
        for (String country : countryCodes) {
            mCallbacks.add(
                    new GoogleClientCallback(country)
            );
        }
    }

    public void query(String text) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            // Each search gets a new callback per country, with no places yet: an answer to an
            // earlier text reaches a callback that is no longer listed and is dropped, and a
            // country whose request fails or returns nothing contributes no entries to the merge.
            GoogleClientCallback callback = new GoogleClientCallback(mCallbacks.get(i).getCountryCode());
            mCallbacks.set(i, callback);

            mGoogleClient.search(text,
                    "country:" + callback.getCountryCode(),
                    mContext.getString(R.string.map_key),
                    callback);
        }
    }

    public Observer getObserver() {
        return mWeakObserver != null ? mWeakObserver.get() : null;
    }

    public void setObserver(Observer observer) {
        mWeakObserver = new WeakReference<Observer>(observer);
    }

    public interface Observer {
        void onPlacesChanged(final PlaceAutoCompleteHelper helper, final List<GooglePlaceAutoComplete> places);
    }

    private class GoogleClientCallback implements retrofit.Callback<GooglePlaceAutoComplete.ResponseWrapper> {
        private final String mCountryCode;
        private List<GooglePlaceAutoComplete> mPlaces;

        public GoogleClientCallback(String countryCode) {
            mCountryCode = countryCode;
        }

        @Override
        public void success(GooglePlaceAutoComplete.ResponseWrapper responseWrapper, Response response) {
            if (!mCallbacks.contains(this)) {
                return;
            }
            // Only a non-empty list is stored; otherwise this fresh callback's places stay null
            // and the handler skips the country.
            if (responseWrapper != null
                    && responseWrapper.getPlaces() != null
                    && responseWrapper.getPlaces().size() != 0) {
                mPlaces = responseWrapper.getPlaces();
            }

            // Coalesce results from all country queries into one delayed update. Empty answers
            // count too, so a search with no places clears the previous rows.
            if (!mPendingPlaceChanged) {
                mPendingPlaceChanged = true;
                Message message = Message.obtain(mHandler, MSG_UPDATE_RESULT);
                // Example: answers at 100, 300 and 700 ms give one message at 600 ms that merges
                // the first two; the third finds the flag cleared and schedules another at 1200
                // ms.
                mHandler.sendMessageDelayed(message, 500);
            }
        }

        /**
         * A failure counts as an answer with no places, so after query() this country's places
         * stay null.
         */
        @Override
        public void failure(RetrofitError error) {
            success(null, null);
        }

        public String getCountryCode() {
            return mCountryCode;
        }

        public List<GooglePlaceAutoComplete> getPlaces() {
            return mPlaces;
        }

        public void setPlaces(List<GooglePlaceAutoComplete> places) {
            mPlaces = places;
        }
    }

    class MyHandler extends Handler {
        @Override

        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_RESULT) {
                // Cleared before merging, so an answer arriving later schedules a new update.
                mPendingPlaceChanged = false;


                ArrayList<GooglePlaceAutoComplete> results = new ArrayList<GooglePlaceAutoComplete>();

                // A country still waiting has null places and adds nothing: with two countries, 3
                // places in the first and none yet in the second, the observer gets 3.
                for (GoogleClientCallback callback : mCallbacks) {
                    List<GooglePlaceAutoComplete> places = callback.getPlaces();
                    if (places != null && places.size() > 0) {
                        results.addAll(places);
                    }
                }

                Observer observer = getObserver();
                if (observer != null) {
                    observer.onPlacesChanged(PlaceAutoCompleteHelper.this, results);
                }
            }
        }
    }
}
