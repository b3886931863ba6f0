/*
 * Lists the insurers linked to one method, whose id and display name arrive as fragment arguments.
 * It reuses the method-list layout: refresh is turned off, the search bar and tabs are hidden, and
 * the method name is shown in a header. Insurers are found through EMMethodInsurer link rows and
 * loaded once, when the view is created. Tapping an insurer row opens its detail in the parent
 * ContainerFragment, and tapping a header row is passed to the adapter.
 */
package com.mirera.emindex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirera.emindex.MainActivity;
import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.adapters.InsurerAdapter;
import com.mirera.emindex.database.models.EMInsurer;
import com.mirera.emindex.database.models.EMMethodInsurer;
import com.mirera.emindex.managers.UpdateManager;
import com.mirera.emindex.widgets.IndexedListView;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Show all available insurer of a medical method
 */
public class MethodInsurerFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_METHOD_ID = "ARG_METHOD_ID";
    private static final String ARG_METHOD_NAME = "ARG_METHOD_NAME";

    //Views
    private IndexedListView mListView;
    private TextView mTvHeader;

    //Adapter
    private InsurerAdapter mAdapter;
    private List<EMInsurer> mInsurers;

    /**
     * The id and name are stored in the argument Bundle rather than in fields, so they survive
     * when the system recreates the fragment.
     */
    public static MethodInsurerFragment newInstance(String methodId, String methodName) {
        MethodInsurerFragment fragment = new MethodInsurerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_METHOD_ID, methodId);
        args.putString(ARG_METHOD_NAME, methodName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_method, container, false);

        //Views
        view.findViewById(R.id.method_refreshLayout).setEnabled(false);
        // These sections belong to the shared frag_method layout and are not used for this list.
        view.findViewById(R.id.method_searchLayout).setVisibility(View.GONE);
        view.findViewById(R.id.method_layoutTabs).setVisibility(View.GONE);
        mListView = (IndexedListView) view.findViewById(R.id.frag_method_listView);
        mTvHeader = (TextView) view.findViewById(R.id.method_insurer_tvDetailOf);

        //Data
        mInsurers = loadMethodInsurer();

        //Adapter
        mAdapter = new InsurerAdapter(mActivity, mInsurers);
        mListView.setAdapter(mAdapter);
        mListView.setFastScrollEnabled(true);
        mListView.setAlwaysShowScroller(true);

        mListView.setOnItemClickListener(this);
        mTvHeader.setVisibility(View.VISIBLE);
        mTvHeader.setText(getArguments().getString(ARG_METHOD_NAME));
        return view;
    }

    /**
     * Returns an empty list when the update manager reports no data, or when the method has no
     * link rows. Otherwise the insurerId of each link row goes into one IN condition: the first id
     * seeds Condition.in and the rest are added with and(). Links to insurers A, B and C become id
     * IN (A, B, C), and the matching insurers are sorted by title.
     */
    private List<EMInsurer> loadMethodInsurer() {
        final List<EMInsurer> insurers;
        final UpdateManager manager = ((MainActivity) mActivity).getUpdateManager();
        if (!manager.isDataAvailable()) {
            insurers = new ArrayList<>();
        } else {
            List<EMMethodInsurer> methodInsurers = new Select().from(EMMethodInsurer.class).where(Condition.column("methodId").eq(getArguments().getString(ARG_METHOD_ID))).queryList();
            if (methodInsurers == null || methodInsurers.size() == 0)
                return new ArrayList<>();

            final Condition.In insurerCondition = Condition.column("id").in(methodInsurers.get(0).getInsurerId());
            for (int i = 1; i < methodInsurers.size(); i++)
                insurerCondition.and(methodInsurers.get(i).getInsurerId());

            insurers = new Select().from(EMInsurer.class).where(insurerCondition).orderBy(OrderBy.columns("title").ascending()).queryList();
        }
        return insurers;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter puts one row before the first insurer, so adapter position p maps to
        // mInsurers.get(p - 1). For example, position 1 opens the first insurer. Rows of type 2
        // are headers and go to the adapter's onHeaderClick.
        final int type = mAdapter.getItemViewType(position);
        //type == 1 is the item type
        if (type == 1)
            ((ContainerFragment) getParentFragment()).replaceFragment(InsurerDetailFragment.newInstance(mInsurers.get(position - 1).getId(), mInsurers.get(position - 1).getTitle()), true);

        if (type == 2)
            mAdapter.onHeaderClick(view);
    }

}
