/*
 * Backs a RecyclerView of method titles that a text filter can narrow. The filter matches each
 * title case-insensitively against the constraint, leaves out items whose id is "alphabet", and
 * stores the matches in mFilteredProfessions, which every binding and count reads. After each
 * filtering the adapter refreshes and reports the constraint and matches to the
 * SearchAdapterCallback, which also receives the position of a tapped row.
 */
package com.mirera.emindex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.database.models.EMMethod;

import java.util.ArrayList;
import java.util.List;

public class ProfessionSearchAdapter extends RecyclerView.Adapter<ProfessionSearchAdapter.ViewHolder> implements Filterable {
    private SearchAdapterCallback mListener;
    private List<EMMethod> mProfessions;
    private List<EMMethod> mFilteredProfessions = new ArrayList<>();

    private ProfessionFilter mFilter;

    public ProfessionSearchAdapter(List<EMMethod> professions, SearchAdapterCallback listener) {
        mProfessions = professions;
        mListener = listener;

        // The source list is kept by reference and each filtering starts from it; until the first
        // filtering every item is shown, including any with id "alphabet".
        mFilteredProfessions.addAll(professions);
        mFilter = new ProfessionFilter();
    }

    @Override
    public ProfessionSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_method_search, parent, false);

        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(ProfessionSearchAdapter.ViewHolder holder, int position) {
        holder.mTvTitle.setText(mFilteredProfessions.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return mFilteredProfessions.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public List<EMMethod> getFilteredProfessions() {
        // Returns the live list behind the rows, so a clicked position from the callback indexes
        // into it; its contents are replaced on each filtering.
        return mFilteredProfessions;
    }

    private class ProfessionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<EMMethod> list = mProfessions;

            int count = list.size();
            final List<EMMethod> nlist = new ArrayList<>();

            String filterableString;

            // Match titles, skipping the alphabet header items
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                // An empty constraint matches every title, so clearing the search shows all
                // non-header items; both sides are lower-cased, so case is ignored.
                if (filterableString.toLowerCase().contains(filterString) && !list.get(i).getId().equals("alphabet")) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mFilteredProfessions.clear();
            mFilteredProfessions.addAll((ArrayList<EMMethod>) results.values);

            // Update UI
            notifyDataSetChanged();

            if (mListener != null) {
                // The callback gets the filter's own result list, while the rows use a separate
                // copy.
                mListener.onProfessionDataSetChanged(
                        constraint, (ArrayList<EMMethod>) results.values);
            }
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        public ViewHolder(View itemView, final SearchAdapterCallback listener) {
            super(itemView);

            // The item layout's root has to be a TextView, as the whole row is cast to one.
            mTvTitle = (TextView) itemView;

            mTvTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position refers to the filtered list and can be
                        // RecyclerView.NO_POSITION while the row is being removed.
                        listener.onProfessionSearchItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface SearchAdapterCallback {
        void onProfessionSearchItemClick(int position);

        void onProfessionDataSetChanged(CharSequence constraint, List<EMMethod> filteredProfession);
    }
}
