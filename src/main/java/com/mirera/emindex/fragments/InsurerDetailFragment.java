/*
 * Shows the methods and professions linked to one insurer in a tabbed, indexed list, with a search
 * field that filters both. onCreateView loads both lists from the insurer's EMMethodInsurer links,
 * using type 0 for methods and type 1 for professions. It gives each list one full-list adapter
 * and one search adapter, and the radio tabs swap the pair in use. Each keystroke filters both
 * search adapters. Their callbacks toggle the no-result view only for the checked tab, and showing
 * or hiding the search list posts HideTabEvent. Taps replace this fragment inside the parent
 * ContainerFragment with a detail fragment, so the fragment must be created through newInstance
 * and hosted by a ContainerFragment.
 */
package com.mirera.emindex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.MethodAdapter;
import com.mirera.emindex.adapters.MethodSearchAdapter;
import com.mirera.emindex.adapters.ProfessionAdapter;
import com.mirera.emindex.adapters.ProfessionSearchAdapter;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMMethodInsurer;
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

public class InsurerDetailFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        MethodSearchAdapter.SearchAdapterCallback, ProfessionSearchAdapter.SearchAdapterCallback,
        CompoundButton.OnCheckedChangeListener {

    /**
     * These argument keys are written by newInstance and read by onCreateView and both load
     * methods; without newInstance, getArguments() has no bundle to read from.
     */
    private static final String ARG_INSURER_ID = "ARG_INSURER_ID";
    private static final String ARG_INSURER_NAME = "ARG_INSURER_NAME";

    private EditText mEtSearch;
    private IndexedListView mListView;
    private InterceptTouchRecyclerView mLvSearch;
    private TextView mTvHeader;
    private TextView mTvNoResult;

    /**
     * Each list is shared by the full-list adapter and the search adapter of the same kind, and
     * onItemClick indexes straight into it by list position.
     */
    private List<EMMethod> mMethods;
    private List<EMMethod> mProfessions;

    private MethodAdapter mMethodAdapter;
    private ProfessionAdapter mProfessionAdapter;
    private MethodSearchAdapter mMethodSearchAdapter;
    private ProfessionSearchAdapter mProfessionSearchAdapter;

    private RadioButton mRdMethod;
    private RadioButton mRdProfession;
    private RadioGroup mRdgTabs;

    public static InsurerDetailFragment newInstance(String insurerId, String insurerName) {
        InsurerDetailFragment fragment = new InsurerDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INSURER_ID, insurerId);
        args.putString(ARG_INSURER_NAME, insurerName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_method, container, false);

        // The refresh layout is disabled, so this screen has no pull-to-refresh.
        view.findViewById(R.id.method_refreshLayout).setEnabled(false);
        mListView = (IndexedListView) view.findViewById(R.id.frag_method_listView);
        mTvHeader = (TextView) view.findViewById(R.id.method_insurer_tvDetailOf);
        mEtSearch = (EditText) view.findViewById(R.id.method_etSearch);
        mLvSearch = (InterceptTouchRecyclerView) view.findViewById(R.id.frag_method_lvSearch);
        mTvNoResult = (TextView) view.findViewById(R.id.frag_method_tvNoResult);
        mRdMethod = (RadioButton) view.findViewById(R.id.method_rdTabMethod);
        mRdProfession = (RadioButton) view.findViewById(R.id.method_rdTabProfession);
        mRdgTabs = (RadioGroup) view.findViewById(R.id.method_layoutTabs);

        // Both queries run on the UI thread while the view is created, and they must come before
        // the adapters because every adapter is built on these list instances.
        mMethods = loadInsurerMethod();
        mProfessions = loadInsurerProfession();

        mMethodAdapter = new MethodAdapter(mActivity, mMethods);
        mProfessionAdapter = new ProfessionAdapter(mActivity, mProfessions);

        // The method tab is the starting state: the full list and the search list both begin on
        // method adapters, matching the method radio button checked below.
        mListView.setAdapter(mMethodAdapter);
        mLvSearch.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mLvSearch.setItemAnimator(new DefaultItemAnimator());
        mLvSearch.setLayoutManager(new LinearLayoutManager(mActivity));
        mMethodSearchAdapter = new MethodSearchAdapter(mMethods, this);
        mProfessionSearchAdapter = new ProfessionSearchAdapter(mProfessions, this);
        mLvSearch.setAdapter(mMethodSearchAdapter);

        mListView.setFastScrollEnabled(true);
        mListView.setAlwaysShowScroller(true);
        mListView.setOnItemClickListener(this);

        // The button is checked before the listeners are attached, so onCheckedChanged does not
        // fire for this initial selection.
        mRdMethod.setChecked(true);
        mRdMethod.setOnCheckedChangeListener(this);
        mRdProfession.setOnCheckedChangeListener(this);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both filters run on every keystroke, whichever tab is checked; their results
                // come back through onDataSetChanged and onProfessionDataSetChanged.
                mMethodSearchAdapter.getFilter().filter(s.toString());
                mProfessionSearchAdapter.getFilter().filter(s.toString());

                // The visibility checks make HideTabEvent fire only when the text switches between
                // empty and non-empty, not on every keystroke. For example, typing "ab" posts
                // false once at "a", and clearing the field posts true once.
                if (s.length() > 0 && mLvSearch.getVisibility() != View.VISIBLE) {
                    mLvSearch.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new HideTabEvent(false));
                }
                if (s.length() == 0 && mLvSearch.getVisibility() != View.GONE) {
                    mLvSearch.setVisibility(View.GONE);
                    EventBus.getDefault().post(new HideTabEvent(true));
                }
                // Clearing the text must hide the no-result message here, because both data-set
                // callbacks only act on non-empty text.
                if (s.length() == 0 && mTvNoResult.getVisibility() != View.GONE) {
                    mTvNoResult.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A touch-down on either list hides the soft keyboard opened by the search field.
        mListView.setOnInterceptTouchEventListener(new InterceptTouchRecyclerView.OnInterceptTouchEventListener() {
            @Override
            public void onInterceptTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                }
            }
        });
        mLvSearch.setOnInterceptTouchEvent(new InterceptTouchRecyclerView.OnInterceptTouchEventListener() {
            @Override
            public void onInterceptTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                }
            }
        });
        // The tab bar is shown when the insurer has at least one method or profession.
        mRdgTabs.setVisibility((mMethods == null || mMethods.size() == 0) && (mProfessions == null || mProfessions.size() == 0) ? View.GONE : View.VISIBLE);
        mTvHeader.setVisibility(View.VISIBLE);
        // The header shows the insurer name passed to newInstance.
        mTvHeader.setText(getArguments().getString(ARG_INSURER_NAME));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows the adapter reports as view type 1 open a detail, and the position is used
        // directly as an index into the list of the checked tab. Only one radio button can be
        // checked, so at most one branch runs.
        if (mRdMethod.isChecked() && mMethodAdapter.getItemViewType(position) == 1) {
            ((ContainerFragment) getParentFragment()).replaceFragment(MethodDetailFragment.newInstance(mMethods.get(position).getId()), true);
        }
        if (mRdProfession.isChecked() && mProfessionAdapter.getItemViewType(position) == 1) {
            ((ContainerFragment) getParentFragment()).replaceFragment(ProfessionDetailFragment.newInstance(mProfessions.get(position).getId()), true);
        }
    }

    /**
     * Runs two queries. The first reads the link rows for the insurer id from the arguments. The
     * second reads the EMMethod rows with type 0 whose id is among the linked method ids, sorted
     * by title ascending. When there are no links it returns an empty list and never builds an IN
     * condition. For example, links to method ids A, B and C give id IN (A, B, C).
     */
    private List<EMMethod> loadInsurerMethod() {
        List<EMMethod> methods;
        List<EMMethodInsurer> insurerLinks = new Select().from(EMMethodInsurer.class)
                .where(Condition.column("insurerId").eq(getArguments().getString(ARG_INSURER_ID))).queryList();
        if (insurerLinks == null || insurerLinks.size() == 0) {
            methods = new ArrayList<>();
        } else {
            // The first link's id seeds the IN condition, and and() appends each later link's id
            // to the same value list.
            Condition.In condition = Condition.column("id").in(insurerLinks.get(0).getMethodId());
            for (int i = 1; i < insurerLinks.size(); i++) {
                condition.and(insurerLinks.get(i).getMethodId());
            }

            methods = new Select().from(EMMethod.class)
                    .where(Condition.column("type").eq(0))
                    .and(condition)
                    .orderBy(OrderBy.columns("title").ascending()).queryList();
        }
        return methods;
    }

    /**
     * Uses the same link rows and IN condition as loadInsurerMethod but keeps only type 1 rows, so
     * one set of links is split by type into methods and professions.
     */
    private List<EMMethod> loadInsurerProfession() {
        List<EMMethod> professions;
        List<EMMethodInsurer> insurerLinks = new Select().from(EMMethodInsurer.class)
                .where(Condition.column("insurerId").eq(getArguments().getString(ARG_INSURER_ID))).queryList();
        if (insurerLinks == null || insurerLinks.size() == 0) {
            professions = new ArrayList<>();
        } else {
            Condition.In condition = Condition.column("id").in(insurerLinks.get(0).getMethodId());
            for (int i = 1; i < insurerLinks.size(); i++) {
                condition.and(insurerLinks.get(i).getMethodId());
            }

            professions = new Select().from(EMMethod.class)
                    .where(Condition.column("type").eq(1))
                    .and(condition)
                    .orderBy(OrderBy.columns("title").ascending()).queryList();
        }
        return professions;
    }

    @Override
    public void onMethodSearchItemClick(int position) {
        // The position refers to the adapter's filtered list, not to mProfessions or mMethods.
        EMMethod method = mMethodSearchAdapter.getFilteredMethods().get(position);
        ((ContainerFragment) getParentFragment()).replaceFragment(MethodDetailFragment.newInstance(method.getId()), true);
    }

    @Override
    public void onDataSetChanged(CharSequence s, List<EMMethod> results) {
        // The profession filter also runs on each keystroke, so method results only drive the
        // no-result view while the method tab is checked.
        if (mRdMethod.isChecked()) {
            // These checks only act on non-empty text; the empty-text case is handled by the text
            // watcher.
            if (s.length() > 0 && results.size() == 0 && mTvNoResult.getVisibility() != View.VISIBLE) {
                mTvNoResult.setVisibility(View.VISIBLE);
            }

            if (s.length() > 0 && results.size() > 0 && mTvNoResult.getVisibility() != View.GONE) {
                mTvNoResult.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onProfessionSearchItemClick(int position) {
        EMMethod method = mProfessionSearchAdapter.getFilteredProfessions().get(position);
        ((ContainerFragment) getParentFragment()).replaceFragment(ProfessionDetailFragment.newInstance(method.getId()), true);
    }

    @Override
    public void onProfessionDataSetChanged(CharSequence s, List<EMMethod> results) {
        // This mirrors the method callback: profession results only count while the profession
        // tab is checked.
        if (mRdProfession.isChecked()) {
            // Hides or shows the no-result view by the same rule as the method callback.
            if (s.length() > 0 && results.size() == 0 && mTvNoResult.getVisibility() != View.VISIBLE) {
                mTvNoResult.setVisibility(View.VISIBLE);
            }

            if (s.length() > 0 && results.size() > 0 && mTvNoResult.getVisibility() != View.GONE) {
                mTvNoResult.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The listener is called for both the newly checked and the newly unchecked button, but only
     * the checked call does anything. It swaps both adapters and reruns the filter with the
     * current text, so the search list and the no-result view follow the new tab. The index bar is
     * then resized for the adapter now in place.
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
            mListView.refreshIndexBarSize();
        }
    }
}
