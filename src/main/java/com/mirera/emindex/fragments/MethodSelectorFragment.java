/*
 * Lets the user pick one method from those that have a statistic row, then hands the chosen method
 * id and the request code back to a target fragment. When the view is built, the methods whose ids
 * appear in the statistic table are loaded in title order into an indexed list. A search list
 * filters the same list as text is typed. A choice made in either list pops this fragment off its
 * parent container, then calls back the target fragment set in newInstance. Typing toggles the
 * search list and posts HideTabEvent only when it switches between empty and non-empty text, and
 * the no-result label follows the filter callback.
 */
package com.mirera.emindex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirera.emindex.MainActivity;
import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.MethodSelectorAdapter;
import com.mirera.emindex.adapters.MethodSelectorSearchAdapter;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.eventbus.HideTabEvent;
import com.mirera.emindex.utility.DividerItemDecoration;
import com.mirera.emindex.widgets.IndexedListView;
import com.mirera.emindex.widgets.InterceptTouchRecyclerView;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MethodSelectorFragment extends AbstractFragment implements AdapterView.OnItemClickListener, MethodSelectorSearchAdapter.SearchAdapterCallback
{
    private final static String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
    private IndexedListView mListView;
    private EditText mEtSearch;
    private InterceptTouchRecyclerView mLvSearch;
    private TextView mTvNoResult;

    /**
     * Shared by both adapters and read by onItemClick, so the indexed list and the unfiltered
     * search source always show the same methods.
     */
    private List<EMMethod> mMethods;
    private MethodSelectorSearchAdapter mSearchAdapter;

    private MethodSelectorAdapter mAdapter;

    /**
     * The listener is stored as the target fragment, which is why it must be a Fragment, and the
     * cast in the callbacks relies on this. The request code is kept both as the target request
     * code and in the arguments, and the click handlers read the copy in the arguments.
     */
    public static MethodSelectorFragment newInstance(OnMethodSelectedListener listener, int requestCode)
    {
        MethodSelectorFragment fragment = new MethodSelectorFragment();

        if (!(listener instanceof Fragment))
            throw new IllegalArgumentException("Listener must extend android.support.v4.app.Fragment");

        Bundle arg = new Bundle();
        arg.putInt(ARG_REQUEST_CODE, requestCode);

        fragment.setTargetFragment((Fragment) listener, requestCode);
        fragment.setArguments(arg);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is shared with a screen that has refresh and tabs, so those parts are
        // switched off here instead of using a separate layout.
        View view = inflater.inflate(R.layout.frag_method, container, false);

        // Disable Swipe Refresh
        view.findViewById(R.id.method_refreshLayout).setEnabled(false);

        // Hide tabs
        view.findViewById(R.id.method_layoutTabs).setVisibility(View.GONE);

        mListView = (IndexedListView) view.findViewById(R.id.frag_method_listView);
        mEtSearch = (EditText) view.findViewById(R.id.method_etSearch);
        mLvSearch = (InterceptTouchRecyclerView) view.findViewById(R.id.frag_method_lvSearch);
        mTvNoResult = (TextView) view.findViewById(R.id.frag_method_tvNoResult);

        // Fill data
        mMethods = loadMethodFromStatistic();
        mAdapter = new MethodSelectorAdapter(mActivity, mMethods);

        // Load data on listView
        mListView.setAdapter(mAdapter);

        // Set divider for search list view
        mLvSearch.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mLvSearch.setItemAnimator(new DefaultItemAnimator());
        mLvSearch.setLayoutManager(new LinearLayoutManager(mActivity));

        // The search adapter gets this fragment as its callback, so filter results come back
        // through onDataSetChanged and taps come back through onMethodSearchItemClick.
        mSearchAdapter = new MethodSelectorSearchAdapter(mMethods, this);
        mLvSearch.setAdapter(mSearchAdapter);

        mListView.setFastScrollEnabled(true);
        mListView.setAlwaysShowScroller(true);
        mListView.setOnItemClickListener(this);

        mEtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Filtering runs on every change, including a change to empty text, so the
                // filtered list is reset when the field is cleared.
                mSearchAdapter.getFilter().filter(s.toString());

                // The visibility checks mean the event is posted once per switch between empty and
                // non-empty text, not on every keystroke.
                if (s.length() > 0 && mLvSearch.getVisibility() != View.VISIBLE)
                {
                    mLvSearch.setVisibility(View.VISIBLE);

                    // Notify tabs need to be hide
                    EventBus.getDefault().post(new HideTabEvent(false));
                }

                if (s.length() == 0 && mLvSearch.getVisibility() != View.GONE)
                {
                    mLvSearch.setVisibility(View.GONE);

                    // Notify tabs need to be shown
                    EventBus.getDefault().post(new HideTabEvent(true));
                }

                // An empty query never reaches the no-result branch in onDataSetChanged, so the
                // label is cleared here instead.
                if (s.length() == 0 && mTvNoResult.getVisibility() != View.GONE)
                    mTvNoResult.setVisibility(View.GONE);
            }

            @Override public void afterTextChanged(Editable s) { }
        });

        mListView.setOnInterceptTouchEventListener(new InterceptTouchRecyclerView.OnInterceptTouchEventListener()
        {
            @Override
            public void onInterceptTouchEvent(MotionEvent ev)
            {
                // Only the first touch of a gesture hides the keyboard, so scrolling the main list
                // dismisses it once and leaves the rest of the gesture alone.
                if (ev.getAction() ==  MotionEvent.ACTION_DOWN)
                {
                    InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                }
            }
        });

        mLvSearch.setOnInterceptTouchEvent(new InterceptTouchRecyclerView.OnInterceptTouchEventListener()
        {
            @Override
            public void onInterceptTouchEvent(MotionEvent ev)
            {
                // Same keyboard dismissal for the search results list.
                if (ev.getAction() ==  MotionEvent.ACTION_DOWN)
                {
                    InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                }
            }
        });

        // When there is no method
        mListView.setVisibility(mMethods == null || mMethods.size() == 0 ? View.INVISIBLE : View.VISIBLE);

        // When there is no method
        ((View)mEtSearch.getParent()).setVisibility(mMethods == null || mMethods.size() == 0 ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Needs a MainActivity host for the cast. Returns an empty list when the update manager
     * reports no data or the statistic table is empty, so callers never get null from these paths.
     * Otherwise it builds one IN condition from every statistic id: with ids a, b, c it starts
     * with in(a), then and(b) and and(c) add values, giving id IN (a, b, c). The methods are
     * returned sorted by title ascending.
     */
    private List<EMMethod> loadMethodFromStatistic()
    {
        if (!((MainActivity) mActivity).getUpdateManager().isDataAvailable())
            return new ArrayList<>();

        List<EMStatistic> statistic = new Select().from(EMStatistic.class).queryList();

        if (statistic == null || statistic.size() == 0)
            return new ArrayList<>();

        int i = 0;
        // The condition is seeded with the first id and i moves to 1, so the loop only adds the
        // remaining ids. The size check above guarantees that index 0 exists.
        Condition.In condition = Condition.column("id").in(statistic.get(i++).getId());

        while (i < statistic.size())
            condition.and(statistic.get(i++).getId());

        return new Select()
                .from(EMMethod.class)
                .where(condition)
                .orderBy(OrderBy.columns("title").ascending())
                .queryList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only rows whose adapter view type is 1 react. Any other row type is ignored, and the row is
     * resolved through mMethods at the same position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Header is not clickable
        if (mAdapter.getItemViewType(position) == 1)
        {
            // Update UI
            ((ContainerFragment) getParentFragment()).popFragment();

            // Notify target fragment
            ((OnMethodSelectedListener) getTargetFragment()).onMethodSelected(mMethods.get(position).getId(), getArguments().getInt(ARG_REQUEST_CODE));
        }
    }

    /**
     * The position is counted in the filtered results, so it must be resolved through the search
     * adapter's filtered list, not mMethods, whose order and size differ once a query is active.
     */
    @Override
    public void onMethodSearchItemClick(int position)
    {
        //Must call filter list
        EMMethod method = mSearchAdapter.getFilteredMethods().get(position);

        // Update UI
        ((ContainerFragment) getParentFragment()).popFragment();

        // Notify target fragment
        ((OnMethodSelectedListener) getTargetFragment()).onMethodSelected(method.getId(), getArguments().getInt(ARG_REQUEST_CODE));
    }

    /**
     * Called after each filter pass. With non-empty text, zero results show the label and any
     * results hide it, so for example query "xy" with 0 matches shows it and "x" with 3 matches
     * hides it. Empty text changes nothing here.
     */
    @Override
    public void onDataSetChanged(CharSequence searchText, List<EMMethod> searchResults) {
        if (searchText.length() > 0 && searchResults.size() == 0 && mTvNoResult.getVisibility() != View.VISIBLE)
            mTvNoResult.setVisibility(View.VISIBLE);

        if (searchText.length() > 0 && searchResults.size() > 0 && mTvNoResult.getVisibility() != View.GONE)
            mTvNoResult.setVisibility(View.GONE);
    }

    public interface OnMethodSelectedListener
    {
        /**
         * methodUid receives the EMMethod id, and requestCode is the value passed to newInstance.
         */
        void onMethodSelected(String methodUid, int requestCode);
    }
}
