/*
 * Lists EMMethod titles in a RecyclerView and narrows them with a case-insensitive substring
 * search. mMethods keeps the full list from the constructor, and rows read a separate list,
 * mFilteredMethods. MethodFilter builds matches from mMethods, then publishResults replaces the
 * shown list, refreshes the view and passes the constraint and matches to SearchAdapterCallback.
 * Tap positions index the filtered list, so callers resolve them through getFilteredMethods().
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

public class MethodSearchAdapter extends RecyclerView.Adapter<MethodSearchAdapter.ViewHolder> implements Filterable {

    /**
     * mMethods is the caller's list, held by reference. mFilteredMethods is this adapter's own
     * list; before the first filter run it shows every entry, including any with id "alphabet".
     */
    private List<EMMethod> mMethods, mFilteredMethods;
    private MethodFilter mFilter;
    private SearchAdapterCallback mListener;

    public MethodSearchAdapter(List<EMMethod> methods, SearchAdapterCallback listener) {
        mFilteredMethods = new ArrayList<>();
        mMethods = methods;
        mListener = listener;
        mFilteredMethods.addAll(methods);
        mFilter = new MethodFilter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_method_search, parent, false);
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
     * Returns the live list rather than a copy, and its contents change on every publishResults.
     */
    public List<EMMethod> getFilteredMethods() {
        return mFilteredMethods;
    }

    public interface SearchAdapterCallback {
        void onDataSetChanged(CharSequence constraint, List<EMMethod> methods);

        void onMethodSearchItemClick(int position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;

        public ViewHolder(View itemView, SearchAdapterCallback listener) {
            super(itemView);
            // The item layout's root view must itself be a TextView, or this cast fails.
            mTvTitle = (TextView) itemView;
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the
                        // item is being laid out again or removed, and the value is passed on as
                        // is.
                        listener.onMethodSearchItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    private class MethodFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both sides are lowercased, so "PUN" matches "Acupuncture". An empty constraint
            // matches every title, so clearing the search brings back all entries except the
            // "alphabet" ones.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<EMMethod> list = mMethods;

            int count = list.size();
            final ArrayList<EMMethod> nlist = new ArrayList<>();

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                // Entries with id "alphabet" are dropped even when their title matches, so
                // single-letter index rows never appear in results.
                if (filterableString.toLowerCase().contains(filterString)
                        && !list.get(i).getId().equals("alphabet"))
                    nlist.add(list.get(i));
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so replacing the shown list and notifying here keeps the
            // RecyclerView and its data in step.
            mFilteredMethods.clear();
            mFilteredMethods.addAll((ArrayList<EMMethod>) results.values);
            notifyDataSetChanged();
            if (mListener != null)
                mListener.onDataSetChanged(constraint, (ArrayList<EMMethod>) results.values);
        }
    }

}
