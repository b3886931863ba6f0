/*
 * Shows the stored EMMethod rows as two data sets in one indexed list: methods (type 0) and
 * professions (type 1). A radio pair picks the data set, and a search field filters it. initData
 * fills both lists in place, so the list adapters and the search adapters that were built on the
 * same list objects see every reload without being rebuilt. Typing shows the search list, and the
 * search adapters report their results back through two callbacks that toggle the no-result label.
 * EventBus events either reload the data or start a download, and a tap in either list opens a
 * detail fragment inside the parent ContainerFragment.
 */
package com.mirera.emindex.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirera.emindex.MainActivity;
import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.MethodAdapter;
import com.mirera.emindex.adapters.MethodSearchAdapter;
import com.mirera.emindex.adapters.ProfessionAdapter;
import com.mirera.emindex.adapters.ProfessionSearchAdapter;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.eventbus.DataUpdatedEvent;
import com.mirera.emindex.eventbus.HideTabEvent;
import com.mirera.emindex.eventbus.TabChangedEvent;
import com.mirera.emindex.managers.UpdateManager;
import com.mirera.emindex.utility.DividerItemDecoration;
import com.mirera.emindex.widgets.IndexedListView;
import com.mirera.emindex.widgets.InterceptTouchRecyclerView;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste der Behandlungen
 * Show a list of medical methods that can be scrolled / searched
 */
public class MethodFragment extends AbstractFragment
        implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        MethodSearchAdapter.SearchAdapterCallback,
        ProfessionSearchAdapter.SearchAdapterCallback,
        RadioButton.OnCheckedChangeListener {

    //Views
    private SwipeRefreshLayout mRefresh;
    private IndexedListView mListView;
    private InterceptTouchRecyclerView mLvSearch;
    private TextView mTvNoResult;//Für Falls kein Resultat gefunden wurde
    private RadioButton mRdMethod;//Suche nach Methode/Behandlungen
    private RadioButton mRdProfession;    //Suche nach Berufe
    private RadioGroup mRdgTabs;
    private EditText mEtSearch;

    //Adapter
    private MethodAdapter mMethodAdapter;
    /**
     * Filters mMethods for the search list and reports each result through onDataSetChanged.
     * onMethodSearchItemClick reads positions from its filtered list, not from mMethods.
     */
    private MethodSearchAdapter mMethodSearchAdapter;
    private ProfessionAdapter mProfessionAdapter;
    private ProfessionSearchAdapter mProfessionSearchAdapter;
    //Data
    private List<EMMethod> mMethods;
    /**
     * Holds the type 1 rows of the same EMMethod model. mProfessionAdapter and
     * mProfessionSearchAdapter share this list object, so it is cleared and refilled, never
     * reassigned.
     */
    private List<EMMethod> mProfessions;

    //newInstance constructor for creating fragment
    public static MethodFragment newInstance() {
        return new MethodFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_method, container, false);

        //Init views
        mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.method_refreshLayout);
        mListView = (IndexedListView) view.findViewById(R.id.frag_method_listView);
        mLvSearch = (InterceptTouchRecyclerView) view.findViewById(R.id.frag_method_lvSearch);
        mTvNoResult = (TextView) view.findViewById(R.id.frag_method_tvNoResult);
        mRdMethod = (RadioButton) view.findViewById(R.id.method_rdTabMethod);
        mRdProfession = (RadioButton) view.findViewById(R.id.method_rdTabProfession);
        mRdgTabs = (RadioGroup) view.findViewById(R.id.method_layoutTabs);
        mEtSearch = (EditText) view.findViewById(R.id.method_etSearch);

        mRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        //init data
        mMethods = new ArrayList<>();
        mProfessions = new ArrayList<>();

        //Adapter
        mMethodAdapter = new MethodAdapter(mActivity, mMethods);
        mProfessionAdapter = new ProfessionAdapter(mActivity, mProfessions);
        mListView.setAdapter(mMethodAdapter);

        mLvSearch.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mLvSearch.setItemAnimator(new DefaultItemAnimator());
        mLvSearch.setLayoutManager(new LinearLayoutManager(mActivity));
        // Both search adapters are built now, but only the methods one is attached.
        // onCheckedChanged swaps in the other one when the professions tab is chosen.
        mMethodSearchAdapter = new MethodSearchAdapter(mMethods, MethodFragment.this);
        mProfessionSearchAdapter = new ProfessionSearchAdapter(mProfessions, MethodFragment.this);
        mLvSearch.setAdapter(mMethodSearchAdapter);

        mListView.setFastScrollEnabled(true);
        mListView.setAlwaysShowScroller(true);

        mListView.setOnItemClickListener(this);
        mRefresh.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled. While it stays disabled, the TabChangedEvent handler
        // never starts a download, because it checks isEnabled first.
        mRefresh.setEnabled(false);
        // The button is checked before the listeners are attached, so this first check does not
        // run onCheckedChanged. The methods adapters are already in place from the lines above.
        mRdMethod.setChecked(true);
        mRdMethod.setOnCheckedChangeListener(this);
        mRdProfession.setOnCheckedChangeListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both data sets are filtered on every keystroke, so the hidden tab's results are
                // ready when it is selected. Each result comes back through its own callback, and
                // that callback acts only while its tab is checked.
                mMethodSearchAdapter.getFilter().filter(s.toString());
                mProfessionSearchAdapter.getFilter().filter(s.toString());

                //show search list if search text is longer than 0
                if (s.length() > 0 && mLvSearch.getVisibility() != View.VISIBLE) {
                    mLvSearch.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new HideTabEvent(false));
                }
                //hide search result after clear text length = 0
                if (s.length() == 0 && mLvSearch.getVisibility() != View.GONE) {
                    mLvSearch.setVisibility(View.GONE);
                    EventBus.getDefault().post(new HideTabEvent(true));
                }
                // With an empty query both result callbacks leave the label alone, so the label is
                // hidden here instead.
                if (s.length() == 0 && mTvNoResult.getVisibility() != View.GONE) {
                    mTvNoResult.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView.setOnInterceptTouchEventListener(new InterceptTouchRecyclerView.OnInterceptTouchEventListener() {
            @Override
            public void onInterceptTouchEvent(MotionEvent ev) {
                // Only ACTION_DOWN hides the keyboard, so a touch gesture closes it once rather
                // than on every move event. The same handler is installed on both lists.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                }
            }
        });
        mLvSearch.setOnInterceptTouchEvent(new InterceptTouchRecyclerView.OnInterceptTouchEventListener() {
            @Override
            public void onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /**
         * Data
         */
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unregistering first means a repeated onStart never registers the same subscriber twice,
        // which EventBus does not allow.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Converts event.mTab to a MainActivity.TAB value by ordinal, so mTab must be a valid index
     * into TAB.values(). A download starts only when refresh is enabled and the method tab is
     * selected. The spinner and the download are posted to the refresh view with a 200 ms delay.
     */
    public void onEvent(final TabChangedEvent event) {
        if (mRefresh.isEnabled() && MainActivity.TAB.METHOD == MainActivity.TAB.values()[event.mTab])
            mRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefresh.setRefreshing(true);
                    downloadDataAsync();
                }
            }, 200);
    }

    /**
     * Reloads both lists whenever another component posts DataUpdatedEvent. EventBus delivers
     * onEvent on the posting thread and this handler touches views, so the event must be posted
     * from the main thread.
     */
    public void onEvent(DataUpdatedEvent event) {
        initData();
        Log.w("MethodFragment", "Data updated");
    }

    /**
     * Loads type 0 rows into mMethods and type 1 rows into mProfessions, each sorted by title. It
     * then re-runs the current search text through both search adapters so that any open results
     * reflect the new data. The list, search bar and tabs are shown or hidden based on mMethods
     * alone: if no methods are stored, all three are hidden even when professions exist.
     */
    private void initData() {
        List<EMMethod> methods;
        //List daten
        //methods
        mMethods.clear();
        methods = new Select().from(EMMethod.class).where(Condition.column("type").eq(0)).orderBy(OrderBy.columns("title").ascending()).queryList();
        mMethods.addAll(methods);
        mMethodAdapter.notifyDataSetChanged();
        //refresh data in search list
        mMethodSearchAdapter.notifyDataSetChanged();
        // The current text is filtered again because notifyDataSetChanged alone does not recompute
        // the filtered result.
        mMethodSearchAdapter.getFilter().filter(mEtSearch.getText().toString());

        //professions
        mProfessions.clear();
        methods = new Select().from(EMMethod.class).where(Condition.column("type").eq(1)).orderBy(OrderBy.columns("title").ascending()).queryList();
        mProfessions.addAll(methods);
        mProfessionAdapter.notifyDataSetChanged();
        mProfessionSearchAdapter.notifyDataSetChanged();
        mProfessionSearchAdapter.getFilter().filter(mEtSearch.getText().toString());

        mListView.refreshIndexBarSize();

        // mListView becomes INVISIBLE rather than GONE, so it keeps its place in the layout, while
        // the search bar and tabs collapse fully.
        final int visible = mMethods != null && mMethods.size() != 0 ? View.VISIBLE : View.INVISIBLE;
        mListView.setVisibility(visible);
        ((View) mEtSearch.getParent()).setVisibility((mMethods != null && mMethods.size() != 0) ? View.VISIBLE : View.GONE);
        mRdgTabs.setVisibility(mMethods == null || mMethods.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the detail screen for the checked tab. Only rows of view type 1 open anything, and the
     * position is used as an index into the list behind that tab's adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Medical method detail is show
        if (mRdMethod.isChecked() && mMethodAdapter.getItemViewType(position) == 1)
            ((ContainerFragment) getParentFragment()).replaceFragment(MethodDetailFragment.newInstance(mMethods.get(position).getId()), true);

        //Medical profession is show
        if (mRdProfession.isChecked() && mProfessionAdapter.getItemViewType(position) == 1)
            ((ContainerFragment) getParentFragment()).replaceFragment(ProfessionDetailFragment.newInstance(mProfessions.get(position).getId()), true);
    }

    @Override
    public void onRefresh() {
        downloadDataAsync();
    }

    /**
     * Runs UpdateManager.refreshMethodData on a background thread and treats any exception as a
     * failure. onPostExecute runs on the main thread and touches the views only while the fragment
     * is visible, so a download that finishes after the screen has been left changes nothing here.
     */
    private void downloadDataAsync() {
        new AsyncTask<Integer, Integer, Boolean>() {
            // The manager is created together with the task, on the calling thread, before
            // doInBackground runs.
            private final UpdateManager manager = new UpdateManager(mActivity, null);

            @Override
            protected Boolean doInBackground(Integer... params) {
                boolean success;
                try {
                    success = manager.refreshMethodData();
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (isVisible()) {
                    mRefresh.setRefreshing(false);
                    if (aBoolean) {
                        mMethods.clear();
                        mMethods.addAll(new Select().from(EMMethod.class).orderBy(OrderBy.columns("title").ascending()).queryList());
                        mMethodAdapter.notifyDataSetChanged();
                        mMethodAdapter.getFilter().filter(mEtSearch.getText().toString());
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onMethodSearchItemClick(int position) {
        // The position refers to the filtered search list, not mMethods, so the item is read from
        // the adapter's filtered list. Clearing the text then runs the text watcher with an empty
        // string, which hides the search list and posts HideTabEvent(true) before the detail
        // screen replaces this fragment.
        final EMMethod method = mMethodSearchAdapter.getFilteredMethods().get(position);
        //clear edit text for next search
        mEtSearch.setText("");
        mEtSearch.append("");
        //show selected method in container fragment
        ((ContainerFragment) getParentFragment()).replaceFragment(MethodDetailFragment.newInstance(method.getId()), true);
    }

    @Override
    public void onProfessionSearchItemClick(int position) {
        // Same flow as onMethodSearchItemClick: the item comes from the filtered professions, and
        // the search is cleared before the profession detail opens.
        final EMMethod method = mProfessionSearchAdapter.getFilteredProfessions().get(position);
        //clear edit text for next search
        mEtSearch.setText("");
        mEtSearch.append("");
        //show selected method in container fragment
        ((ContainerFragment) getParentFragment()).replaceFragment(ProfessionDetailFragment.newInstance(method.getId()), true);
    }

    @Override
    public void onProfessionDataSetChanged(CharSequence s, List<EMMethod> results) {
        // Only the professions tab drives the no-result label here. An empty query leaves the
        // label to the text watcher. The result can arrive while the radio group still has the
        // other button checked, so the tab's own button is asked.
        if (mRdProfession.isChecked()) {
            if (s.length() > 0 && results.size() == 0) {
                if (mTvNoResult.getVisibility() != View.VISIBLE)
                    mTvNoResult.setVisibility(View.VISIBLE);
            }

            if (s.length() > 0 && results.size() > 0) {
                if (mTvNoResult.getVisibility() != View.GONE)
                    mTvNoResult.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method-tab counterpart of onProfessionDataSetChanged. With a non-empty query, zero results
     * show the label and any result hides it. For example, a query with no match shows the label,
     * and editing it until one row matches hides it again.
     */
    @Override
    public void onDataSetChanged(CharSequence s, List<EMMethod> results) {
        if (mRdMethod.isChecked()) {
            if (s.length() > 0 && results.size() == 0) {
                if (mTvNoResult.getVisibility() != View.VISIBLE)
                    mTvNoResult.setVisibility(View.VISIBLE);
            }

            if (s.length() > 0 && results.size() > 0) {
                if (mTvNoResult.getVisibility() != View.GONE)
                    mTvNoResult.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Both radio buttons report here, and the call for the button that became unchecked is
     * ignored. The newly checked tab swaps the list and search adapters and re-filters with the
     * current text. Its callback then updates the no-result label for that tab.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.method_rdTabMethod:
                    mListView.setAdapter(mMethodAdapter);
                    mLvSearch.setAdapter(mMethodSearchAdapter);
                    mMethodSearchAdapter.getFilter().filter(mEtSearch.getText().toString());
                    break;
                case R.id.method_rdTabProfession:
                    mListView.setAdapter(mProfessionAdapter);
                    mLvSearch.setAdapter(mProfessionSearchAdapter);
                    mProfessionSearchAdapter.getFilter().filter(mEtSearch.getText().toString());
                    break;
            }
            // The index bar is recomputed because the list adapter was just replaced.
            mListView.refreshIndexBarSize();
        }
    }
}
