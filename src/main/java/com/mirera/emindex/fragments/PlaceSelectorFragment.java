/*
 * Lets the user pick a place either from a fixed list read from a raw JSON resource or by typing
 * an address into an auto-complete field. The list is parsed with Gson into Place objects and
 * shown in a RecyclerView. Address typing is throttled through a handler before the auto-complete
 * adapter filters. Either choice pops this fragment from its parent container, then calls the
 * target fragment with the place or the place id and the target request code.
 */
package com.mirera.emindex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.PlaceAdapter;
import com.mirera.emindex.adapters.PlaceAutoCompleteAdapter;
import com.mirera.emindex.models.Place;
import com.mirera.emindex.utility.DividerItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlaceSelectorFragment extends AbstractFragment implements AdapterView.OnItemClickListener
{
    public static final boolean SUPPORT_MY_LOCATION_PLACE = false;

    private RecyclerView mList;
    private AutoCompleteTextView mEtAddress;

    /**
     * Created with the fragment, so the delayed filter runs on the thread that built it, the main
     * thread for fragments.
     */
    private Handler mHandler = new Handler();

    private PlaceAdapter mAdapter;
    private PlaceAutoCompleteAdapter mAutoCompleteAdapter;

    /**
     * The listener becomes the target fragment, so it must be a Fragment. The request code is kept
     * only as the target request code, which the callbacks read back with getTargetRequestCode.
     */
    public static PlaceSelectorFragment newInstance(OnPlaceSelectedListener listener, int requestCode)
    {
        if (!(listener instanceof Fragment))
            throw new IllegalArgumentException("Listener must extend android.support.v4.app.Fragment");

        PlaceSelectorFragment fragment = new PlaceSelectorFragment();
        fragment.setTargetFragment((Fragment) listener, requestCode);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dlg_places, container, false);

        mList = (RecyclerView) view.findViewById(R.id.place_list);
        mEtAddress = (AutoCompleteTextView) view.findViewById(R.id.place_etAddress);

        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        mList.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mList.setItemAnimator(new DefaultItemAnimator());

        // Load Json
        Gson gson = new Gson();
        InputStream stream = mActivity.getResources().openRawResource(R.raw.places);
        // Gson reads the whole list before the stream is closed below. The list is final so the
        // click listener can resolve a tapped row position to its Place.
        final List<Place> items = gson.fromJson(new BufferedReader(new InputStreamReader(stream)), new TypeToken<ArrayList<Place>>(){}.getType());
        // A failure to close is only logged, since parsing has already finished.
        try {
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        mAdapter = new PlaceAdapter(items, new PlaceAdapter.OnPlaceClickListener()
        {
            @Override
            public void OnClick(int position)
            {
                // Update UI
                ((ContainerFragment) getParentFragment()).popFragment();

                // Notify target fragment
                ((OnPlaceSelectedListener) getTargetFragment()).OnPlaceSelected(items.get(position), getTargetRequestCode());
            }
        });

        mList.setAdapter(mAdapter);

        // Initiate place auto complete adapter
        mAutoCompleteAdapter = new PlaceAutoCompleteAdapter(mActivity);

        // Set auto-complete place adapter
        mEtAddress.setAdapter(mAutoCompleteAdapter);

        mEtAddress.addTextChangedListener(new TextWatcher()
        {
            // mPending is true while a filter run is scheduled. mLastText always holds the most
            // recent trimmed text, which that run will use.
            private boolean mPending;
            private String mLastText;

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Throttle filtering: run at most once per delay with the latest text
                mLastText = s.toString().trim();

                // Only the first non-empty change starts a 500 ms timer, and later changes within
                // that window just update mLastText. Typing a, then ab 200 ms later, gives one
                // filter call with ab at 500 ms. Whitespace-only text trims to empty and schedules
                // nothing, but if a run is already pending it filters with whatever text is
                // latest, even empty.
                if (mLastText.length() != 0 && !mPending)
                {
                    mPending = true;
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            // The flag is cleared before filtering, so the next change after this
                            // run can schedule a new one.
                            mPending = false;
                            mAutoCompleteAdapter.filter(mLastText);
                        }
                    }, 500);
                }
            }

            @Override public void afterTextChanged(Editable s) { }
        });

        mEtAddress.setOnItemClickListener(this);

        return view;
    }

    /**
     * The adapter's last row is never treated as a place, and taps on it do nothing. For every
     * other row, the place id of the adapter item is sent to the target via OnAddressSelected.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The last item is not selectable
        if (position != mAutoCompleteAdapter.getCount() - 1)
        {
            // Update UI
            ((ContainerFragment) getParentFragment()).popFragment();

            // Notify target fragment
            ((OnPlaceSelectedListener) getTargetFragment()).OnAddressSelected(mAutoCompleteAdapter.getItem(position).getPlaceId(), getTargetRequestCode());
        }
    }

    public interface OnPlaceSelectedListener
    {
        /**
         * OnPlaceSelected receives a Place from the JSON list, while OnAddressSelected receives
         * only a place id from the auto-complete results.
         */
        void OnPlaceSelected(Place place, int requestCode);
        void OnAddressSelected(String placeID, int requestCode);
    }


}
