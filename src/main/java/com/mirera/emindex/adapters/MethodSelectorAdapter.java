/*
 * Backs a ListView of methods grouped under letter header rows. addItemIndex inserts a synthetic
 * EMMethod with id "alphabet" and a one-character title before each run of methods sharing a first
 * character, directly into the caller's list. It also records those characters in mSections for
 * SectionIndexer fast scrolling. Rows are read from mFilteredMethods, which notifyDataSetChanged
 * resets to the full list and MethodFilter replaces with matches. The filter keeps a header only
 * where a matching method follows it. Two view types let header and method rows be recycled
 * separately.
 */
package com.mirera.emindex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.widgets.IndexedListView;

import java.util.ArrayList;
import java.util.List;

public class MethodSelectorAdapter extends ArrayAdapter<EMMethod> implements SectionIndexer, Filterable {

    /**
     * Fallback section list used when no headers were built, for example for an empty list.
     */
    private static final String SECTIONS = "#";
    private String mSections;
    /**
     * mMethods is the caller's list and gains header entries in place. mFilteredMethods is what
     * getItem and getCount read.
     */
    private List<EMMethod> mMethods, mFilteredMethods = new ArrayList<>();
    private MethodFilter mFilter;

    public MethodSelectorAdapter(Context context, List<EMMethod> objects) {
        super(context, 0, objects);
        mMethods = objects;
        addItemIndex();
        mFilteredMethods.addAll(mMethods);
        mFilter = new MethodFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        // With getViewTypeCount() returning 2, ListView only passes back a convertView of the same
        // type, so a reused row's holder matches this position's type.
        int type = getItemViewType(position);

        if (row == null) {
            switch (type) {
                case 0:
                    row = LayoutInflater.from(getContext()).inflate(R.layout.item_index_alphabet, parent, false);
                    break;
                case 1:
                    row = LayoutInflater.from(getContext()).inflate(R.layout.item_method_selector, parent, false);
                    break;
            }
            holder = new ViewHolder(row, type);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final EMMethod item = getItem(position);
        holder.setData(item);
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a header row and 1 a method row. The value must stay below getViewTypeCount().
        return getItem(position).getId().equals("alphabet") ? 0 : 1;
    }

    @Override
    public EMMethod getItem(int position) {
        return mFilteredMethods.get(position);
    }

    @Override
    public int getCount() {
        return mFilteredMethods.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object[] getSections() {
        // mSections stays null when addItemIndex returned early on an empty list; this case then
        // gives the single section "#".
        if (mSections == null || mSections.length() == 0) {
            mSections = SECTIONS;
        }
        // Makes one section per character, so mSections "ABD" gives ["A", "B", "D"].
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks from the requested section back toward 0 and returns the first row whose title's
        // first character matches, as judged by StringMatcher.match. Header titles are the letter
        // itself, so a header row matches before its methods. Take sections "ABC" with no C rows
        // after filtering: index 2 finds nothing, index 1 finds the "B" header. Section 0 is
        // tested against the digits 0 to 9, whatever mSections holds there.
        for (int sectionPos = sectionIndex; sectionPos >= 0; sectionPos--) {
            for (int i = 0; i < getCount(); i++) {
                if (sectionPos == 0) { // handle number index (# 0-9)
                    for (int j = 0; j <= 9; j++) {
                        if (IndexedListView.StringMatcher.match(String.valueOf(getItem(i).getTitle().charAt(0)), String.valueOf(j))) {
                            return i;
                        }
                    }
                } else {
                    if (IndexedListView.StringMatcher.match(String.valueOf(getItem(i).getTitle().charAt(0)), String.valueOf(mSections.charAt(sectionPos)))) {
                        return i;
                    }
                }
            }
        }
        // Reached when no section at or before the requested one has a row; the list then jumps to
        // the top.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Assumes the list is sorted by title. Titles "Acu", "Aro", "Bio" become "A", Acu, Aro, "B",
     * Bio, with mSections "AB". Unsorted input gives repeated headers and repeated letters in
     * mSections. Letters are case-sensitive, so "a" and "A" get separate headers.
     */
    private void addItemIndex() {
        if (mMethods == null || mMethods.size() == 0) return;

        // drop section headers from an earlier pass before rebuilding them
        for (int i = mMethods.size() - 1; i >= 0; i--) {
            if ("alphabet".equals(mMethods.get(i).getId())) mMethods.remove(i);
        }
        String c = "";
        mSections = "";
        for (int i = 0; i < mMethods.size(); i++) {
            String s = Character.toString(mMethods.get(i).getTitle().charAt(0));

            if (c.isEmpty() || !c.equals(s)) {
                mSections += s;
                EMMethod m = new EMMethod();
                m.setTitle(s);
                m.setId("alphabet");
                // After the header goes in at i, the method that was there moves to i + 1. The
                // next pass then reaches it with c already equal to its letter, so it is not given
                // a second header.
                mMethods.add(i, m);
                c = s;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are rebuilt first because the caller may have changed the list. Resetting
        // mFilteredMethods to everything then drops any active filter.
        addItemIndex();
        mFilteredMethods.clear();
        mFilteredMethods.addAll(mMethods);
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * mType is fixed per row, so only the matching TextView is looked up and the other stays null.
     */
    private static class ViewHolder {

        TextView mTvTitle, mTvIndex;
        int mType;

        ViewHolder(View view, int type) {
            mType = type;
            init(view);
        }

        private void init(View view) {
            if (mType == 0) {
                mTvIndex = (TextView) view.findViewById(R.id.item_index_alphabet_title);
            }
            if (mType == 1) {
                mTvTitle = (TextView) view.findViewById(R.id.item_method_selector_tvTitle);
            }
        }

        private void setData(EMMethod method) {
            if (mType == 0) {
                mTvIndex.setText(method.getTitle());
            }
            if (mType == 1) {
                mTvTitle.setText(method.getTitle());
            }
        }
    }

    private class MethodFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Case-insensitive match. Headers are always kept for now, and mSections is left as
            // is, so fast scrolling still lists every letter.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<EMMethod> list = mMethods;

            int count = list.size();
            final ArrayList<EMMethod> nlist = new ArrayList<>();

            // With filter "bio" on "A", Acu, Aro, "B", Bio: "A" is added, "B" is added, and the
            // pair removes "A"; then Bio is added, leaving "B", Bio.
            for (int i = 0; i < count; i++) {
                String filterableString = list.get(i).getTitle();
                if (filterableString.toLowerCase().contains(filterString) || list.get(i).getId().equals("alphabet")) {
                    nlist.add(list.get(i));

                    // Delete two successive title if there is no method behind them
                    int index = nlist.size();
                    if (index > 1 && nlist.get(index - 2).getId().equals("alphabet"))
                        if (nlist.get(index - 1).getId().equals("alphabet")) {
                            nlist.remove(index - 2);
                        }
                }
            }
            // Delete the last title if there is no more method
            int index = nlist.size();
            if (index > 0 && nlist.get(index - 1).getId().equals("alphabet"))
                nlist.remove(index - 1);

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mFilteredMethods.clear();
            mFilteredMethods.addAll((ArrayList<EMMethod>) results.values);
            // Calls the superclass directly. This class's own notifyDataSetChanged would rebuild
            // headers and overwrite mFilteredMethods with the unfiltered list.
            MethodSelectorAdapter.super.notifyDataSetChanged();
        }
    }
}
