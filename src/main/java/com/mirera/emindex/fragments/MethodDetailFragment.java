/*
 * Shows the detail of one method, looked up by the id in its arguments, as a header plus a
 * RecyclerView adapter. Footer buttons open the method's insurer list or switch to the therapist
 * tab. The fragment stores whether an EMStatistic row exists under the method id, passes that flag
 * to the adapter, and re-reads it on each StatisticUpdatedEvent while started. If the id matches
 * no method, the view stays unpopulated and both footer handlers do nothing.
 */
package com.mirera.emindex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.emindex.MainActivity;
import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.MethodDetailAdapter;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.eventbus.StatisticUpdatedEvent;
import com.mirera.emindex.eventbus.TherapistFindEvent;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

public class MethodDetailFragment extends AbstractFragment implements MethodDetailAdapter.FooterButtonClickListener {

    private static final String ARG_METHOD_ID = "ARG_METHOD_ID";

    private MethodDetailAdapter mAdapter;
    private RecyclerView mList;
    private TextView mTvHeader;

    private EMMethod mMethod;

    /**
     * True only when an EMStatistic row has the same id as the method; it is handed to the adapter
     * and decides what the therapist button does.
     */
    private boolean mMethodHasStatistic = false;

    public static MethodDetailFragment newInstance(String methodId) {
        MethodDetailFragment fragment = new MethodDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_METHOD_ID, methodId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_method_detail, container, false);

        // byIds is a primary-key lookup, and querySingle yields null when no method has this id.
        mMethod = new Select().from(EMMethod.class).byIds(getArguments().getString(ARG_METHOD_ID)).querySingle();

        if (mMethod != null) {
            mMethodHasStatistic = new Select().from(EMStatistic.class).byIds(mMethod.getId()).querySingle() != null;
            mList = (RecyclerView) view.findViewById(R.id.method_detail_recyclerView);
            mTvHeader = (TextView) view.findViewById(R.id.method_detail_tvDetailOf);
            mList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

            mAdapter = new MethodDetailAdapter(mMethod);
            mAdapter.setMethodHasStatistic(mMethodHasStatistic);
            mAdapter.setFooterButtonClickListener(this);
            mList.setAdapter(mAdapter);

            // The header joins the header string resource and the method title with a single
            // space.
            mTvHeader.setText(String.format("%s %s", getString(R.string.text_method_detail_header), mMethod.getTitle()));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Unregistering first keeps a repeated onStart from registering twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(StatisticUpdatedEvent event) {
        // Nothing to refresh when the method was not found
        if (mMethod == null) {
            return;
        }
        mMethodHasStatistic = new Select().from(EMStatistic.class).byIds(mMethod.getId()).querySingle() != null;
        // notifyDataSetChanged rebinds every row so the adapter shows the new statistic flag.
        mAdapter.setMethodHasStatistic(mMethodHasStatistic);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInsurerClick() {
        if (mMethod != null) {
            ((ContainerFragment) getParentFragment()).replaceFragment(MethodInsurerFragment.newInstance(mMethod.getId(), mMethod.getTitle()), true);
        }
    }

    @Override
    public void onTherapistClick() {
        if (mMethod != null) {
            // Without a statistic row the button only shows a toast and stays on this screen.
            if (!mMethodHasStatistic) {
                Toast.makeText(mActivity, R.string.message_method_no_statistic, Toast.LENGTH_SHORT).show();
            } else {
                ((MainActivity) getActivity()).setTab(1);
                ((MainActivity) getActivity()).popAllBackStackOnTab(1);
                // The TherapistFindEvent carrying the method id is posted 500 ms after the tab
                // switch and back-stack pop, not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new TherapistFindEvent(mMethod.getId()));
                    }
                }, 500);
            }
        }
    }
}
