/*
 * Lists every insurer in the local database, sorted by title, in an indexed list, and opens
 * InsurerDetailFragment when an insurer row is tapped. initData loads the list after the activity
 * is created and again on each DataUpdatedEvent; events arrive only between onStart and onStop. A
 * swipe, or a TabChangedEvent for the insurer tab while refresh is enabled, runs
 * UpdateManager.refreshInsurerData on a background thread and reloads the list when it succeeds.
 * The search field is hidden, but its watcher still filters the adapter, and each reload reapplies
 * its text.
 */
package com.mirera.emindex.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mirera.emindex.MainActivity;
import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.InsurerAdapter;
import com.mirera.emindex.database.models.EMInsurer;
import com.mirera.emindex.eventbus.DataUpdatedEvent;
import com.mirera.emindex.eventbus.TabChangedEvent;
import com.mirera.emindex.managers.UpdateManager;
import com.mirera.emindex.widgets.IndexedListView;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InsurerFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private EditText mEtSearch;
    private IndexedListView mListView;
    private SwipeRefreshLayout mRefresh;

    private InsurerAdapter mAdapter;
    /**
     * The adapter's backing list is cleared and refilled in place rather than replaced, so the
     * adapter keeps holding the same list instance.
     */
    private List<EMInsurer> mInsurers;

    public static InsurerFragment newInstance() {
        return new InsurerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_method, container, false);

        view.findViewById(R.id.method_searchLayout).setVisibility(View.GONE);
        mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.method_refreshLayout);
        mListView = (IndexedListView) view.findViewById(R.id.frag_method_listView);
        mEtSearch = (EditText) view.findViewById(R.id.method_etSearch);

        mRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        mListView = (IndexedListView) view.findViewById(R.id.frag_method_listView);
        mInsurers = new ArrayList<>();
        mAdapter = new InsurerAdapter(mActivity, mInsurers);
        mListView.setAdapter(mAdapter);

        mListView.setFastScrollEnabled(true);
        mListView.setAlwaysShowScroller(true);
        mListView.setOnItemClickListener(this);
        mRefresh.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled, and onEvent(TabChangedEvent) only starts a download
        // while it is enabled.
        mRefresh.setEnabled(false);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtSearch.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Unregistering first means a repeated onStart never registers the same subscriber twice
        // with EventBus.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(TabChangedEvent event) {
        // The event's tab index is mapped to MainActivity.TAB by ordinal. The spinner and the
        // download are then posted to run 200 ms later.
        if (mRefresh.isEnabled() && MainActivity.TAB.INSURER == MainActivity.TAB.values()[event.mTab]) {
            mRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefresh.setRefreshing(true);
                    downloadDataAsync();
                }
            }, 200);
        }
    }

    public void onEvent(DataUpdatedEvent event) {
        initData();
        Log.w("InsurerFragment", "Data updated");
    }


    private void initData() {
        mInsurers.clear();
        // The whole insurer table is queried on the UI thread and copied into the shared list.
        mInsurers.addAll(new Select().from(EMInsurer.class).orderBy(OrderBy.columns("title").ascending()).queryList());
        mAdapter.notifyDataSetChanged();

        mListView.refreshIndexBarSize();
        // With no insurers, the list is made invisible instead of showing an empty index.
        mListView.setVisibility(mInsurers == null || mInsurers.size() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions are one ahead of mInsurers, so a type 1 row at position 3 opens the
        // insurer at index 2. Type 2 rows are passed to the adapter's header-click handling.
        int type = mAdapter.getItemViewType(position);
        if (type == 1) {
            ((ContainerFragment) getParentFragment()).replaceFragment(InsurerDetailFragment.newInstance(mInsurers.get(position - 1).getId(),
                    mInsurers.get(position - 1).getTitle()), true);
        }

        if (type == 2) {
            mAdapter.onHeaderClick(view);
        }
    }

    @Override
    public void onRefresh() {
        downloadDataAsync();
    }

    private void downloadDataAsync() {
        new AsyncTask<Integer, Integer, Boolean>() {
            private final UpdateManager manager = new UpdateManager(mActivity, null);

            @Override
            protected Boolean doInBackground(Integer... params) {
                Boolean success;
                try {
                    success = manager.refreshInsurerData();
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // When the fragment is no longer visible, the spinner and list are left untouched.
                if (isVisible()) {
                    mRefresh.setRefreshing(false);

                    if (success) {
                        mInsurers.clear();
                        mInsurers.addAll(new Select().from(EMInsurer.class).orderBy(OrderBy.columns("title").ascending()).queryList());
                        mAdapter.notifyDataSetChanged();
                        // The current search text is reapplied so the filtered view matches the
                        // reloaded data.
                        mAdapter.getFilter().filter(mEtSearch.getText().toString());
                    }
                }
            }
        }.execute();
    }

}
