/*
 * Shows the details of one method, loaded by the id in its arguments, and acts on the adapter's
 * footer buttons. It also tracks whether a statistic row exists under the same id. That flag
 * controls the adapter and decides whether the therapist action may run, and it is refreshed
 * whenever a StatisticUpdatedEvent arrives while the fragment is started. Footer actions open the
 * insurer fragment in the parent container, open the method's first text URL, or switch the host
 * to tab 1 and post a TherapistFindEvent.
 */
package com.mirera.emindex.fragments;

import android.content.Intent;
import android.net.Uri;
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
import com.mirera.emindex.adapters.ProfessionDetailAdapter;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.eventbus.StatisticUpdatedEvent;
import com.mirera.emindex.eventbus.TherapistFindEvent;
import com.raizlabs.android.dbflow.sql.language.Select;

import de.greenrobot.event.EventBus;

public class ProfessionDetailFragment extends AbstractFragment implements ProfessionDetailAdapter.FooterButtonClickListener
{
    private final static String ARG_METHOD_ID = "ARG_METHOD_ID";

    private EMMethod mMethod;
    private TextView mTvHeader;

    private RecyclerView mList;
    private ProfessionDetailAdapter mAdapter;
    /**
     * Found by looking up EMStatistic with the method's own id, so a statistic shares its primary
     * key with its method.
     */
    private boolean mMethodHasStatistic = false;

    public static ProfessionDetailFragment newInstance(String methodId)
    {
        ProfessionDetailFragment fragment = new ProfessionDetailFragment();

        Bundle arg = new Bundle();
        arg.putString(ARG_METHOD_ID, methodId);
        fragment.setArguments(arg);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_method_detail, container, false);

        mMethod = new Select().from(EMMethod.class).byIds(getArguments().getString(ARG_METHOD_ID)).querySingle();

        // An unknown id leaves the inflated layout empty and mAdapter null. Every later handler
        // checks mMethod first for this reason.
        if (mMethod != null)
        {
            mMethodHasStatistic = new Select().from(EMStatistic.class).byIds(mMethod.getId()).querySingle() != null;

            mList = (RecyclerView) view.findViewById(R.id.method_detail_recyclerView);
            mTvHeader = (TextView) view.findViewById(R.id.method_detail_tvDetailOf);

            mList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            mAdapter = new ProfessionDetailAdapter(mMethod);
            mAdapter.setMethodHasStatistic(mMethodHasStatistic);
            mAdapter.setFooterButtonClickListener(this);

            mList.setAdapter(mAdapter);

            // Set Title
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
        // Unregistering first means a repeated onStart does not register the same subscriber
        // twice. It is paired with the unregister in onStop, so events only arrive while the
        // fragment is started.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-queries the statistic table so the adapter and the therapist check both see the current
     * state, then redraws every row.
     */
    public void onEvent(StatisticUpdatedEvent event)
    {
        // Nothing to refresh when the method was not found
        if (mMethod == null)
            return;

        mMethodHasStatistic = new Select().from(EMStatistic.class).byIds(mMethod.getId()).querySingle() != null;
        mAdapter.setMethodHasStatistic(mMethodHasStatistic);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInsurerClick()
    {
        if (mMethod != null)
        {
            ((ContainerFragment) getParentFragment()).replaceFragment(MethodInsurerFragment.newInstance(mMethod.getId(), mMethod.getTitle()), true);
        }
    }

    @Override
    public void onProfessionActionClick()
    {
        // Only the first method text's URL is used, and a method without texts or with an empty
        // URL does nothing.
        if (mMethod != null && mMethod.getMethodTexts().size() != 0)
        {
            String link = mMethod.getMethodTexts().get(0).getUrl();

            if (!link.isEmpty())
            {
                if (!link.startsWith("http://") && !link.startsWith("https://"))
                    link = "http://" + link;

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        }
    }

    @Override
    public void onTherapistClick()
    {
        if (mMethod != null)
        {
            // Without a statistic, the user is shown a toast and no tab switch happens.
            if (!mMethodHasStatistic)
            {
                Toast.makeText(mActivity, R.string.message_method_no_statistic, Toast.LENGTH_SHORT).show();
                return;
            }

            // Switch to therapist tab
            ((MainActivity) getActivity()).setTab(1);

            // Clear any detail fragment
            ((MainActivity) getActivity()).popAllBackStackOnTab(1);

            // Call therapist fragment to do the job
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    EventBus.getDefault().post(new TherapistFindEvent(mMethod.getId()));
                }
            }, 500);
        }
    }
}
