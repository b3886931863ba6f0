/*
 * Filterable RecyclerView adapter that shows method titles in the item_method_selector row layout.
 * The caller's full list stays in mMethods, and rows read this adapter's own copy,
 * mFilteredMethods. MethodFilter matches titles case-insensitively against mMethods and skips
 * "alphabet" entries. publishResults then swaps the copy, refreshes the view and informs
 * SearchAdapterCallback. Tap positions refer to the filtered list.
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

public class MethodSelectorSearchAdapter extends RecyclerView.Adapter<MethodSelectorSearchAdapter.ViewHolder> implements Filterable {

    /**
     * mMethods is held by reference and only read. mFilteredMethods is owned here and is what
     * every row binds from.
     */
    private List<EMMethod> mMethods, mFilteredMethods;
    private MethodFilter mFilter;
    private SearchAdapterCallback mListener;

    public MethodSelectorSearchAdapter(List<EMMethod> methods, SearchAdapterCallback listener) {
        mFilteredMethods = new ArrayList<>();
        mMethods = methods;
        mListener = listener;
        // Until the first filter run every entry is shown, including any with id "alphabet".
        mFilteredMethods.addAll(methods);
        mFilter = new MethodFilter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_method_selector, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTvTitle.setText(mFilteredMethods.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return mFilteredMethods.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Returns the live list, which changes whenever results are published, so a tapped position
     * should be looked up here.
     */
    public List<EMMethod> getFilteredMethods() {
        return mFilteredMethods;
    }

    private class MethodFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Runs on a worker thread per android.widget.Filter. An empty constraint keeps every
            // non-"alphabet" entry.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<EMMethod> list = mMethods;

            int count = list.size();
            final ArrayList<EMMethod> nlist = new ArrayList<>();

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                // "ther" matches "Art Therapy" after lowercasing, but an "alphabet" entry titled
                // "A" is skipped even when the constraint is "a".
                if (filterableString.toLowerCase().contains(filterString) && !list.get(i).getId().equals("alphabet"))
                    nlist.add(list.get(i));
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The view is refreshed before the callback, so the listener
            // sees rows that already match the list it receives.
            mFilteredMethods.clear();
            mFilteredMethods.addAll((ArrayList<EMMethod>) results.values);
            notifyDataSetChanged();
            if (mListener != null)
                mListener.onDataSetChanged(constraint, (ArrayList<EMMethod>) results.values);
        }
    }

    /**
     * onDataSetChanged gets the constraint and the matches after each filter pass.
     * onMethodSearchItemClick gets a position in the filtered list.
     */
    public interface SearchAdapterCallback {
        void onDataSetChanged(CharSequence constraint, List<EMMethod> methods);

        void onMethodSearchItemClick(int position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;

        public ViewHolder(View itemView, SearchAdapterCallback listener) {
            super(itemView);
            // The tap handler is attached to the title view found inside the row, not to the row
            // root, so only taps on that view are reported.
            mTvTitle = (TextView) itemView.findViewById(R.id.item_method_selector_tvTitle);
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) during layout
                        // changes, and the value is forwarded as is.
                        listener.onMethodSearchItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

}
