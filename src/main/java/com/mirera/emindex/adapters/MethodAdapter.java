/*
 * Shows a list of methods interleaved with single-letter header rows whose id is "alphabet", and
 * supports section fast scrolling and filtering by title. addItemIndex inserts the headers
 * straight into the list passed to the constructor, which is the same list the superclass holds,
 * and records each header letter in mSections. Rows are served from mFilteredMethods, a copy that
 * the filter replaces with a narrowed version, while mMethods stays the full source that each
 * filter pass reads.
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

public class MethodAdapter extends ArrayAdapter<EMMethod> implements SectionIndexer, Filterable {
    /**
     * Fallback section list used when no headers were built.
     */
    private final static String SECTIONS = "#";
    private List<EMMethod> mMethods;
    /**
     * Rows actually displayed; getItem and getCount read this list rather than the superclass's.
     */
    private List<EMMethod> mFilteredMethods = new ArrayList<>();
    private MethodFilter mFilter;
    /**
     * One character per header in list order, for example "AB" when titles start with A and B.
     */
    private String mSections;

    public MethodAdapter(Context context, List<EMMethod> objects) {
        super(context, 0, objects);
        mMethods = objects;
        addItemIndex();
        mFilteredMethods.addAll(mMethods);
        mFilter = new MethodFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        int type = getItemViewType(position);

        // Inflates the header or the method layout according to the view type; a reused row
        // already carries a holder of the same type because getViewTypeCount reports two types.
        if (rowView == null) {
            switch (type) {
                case 0: {
                    rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_index_alphabet, parent, false);
                }
                break;
                case 1: {
                    rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_method_overview, parent, false);
                }
                break;
            }
            // cache view fields into the holder
            viewHolder = new ViewHolder(rowView, type);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        EMMethod item = getItem(position);
        viewHolder.setData(item);

        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        EMMethod m = getItem(position);
        return m.getId().equals("alphabet") ? 0 : 1;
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
        if (mSections == null || mSections.length() == 0) {
            mSections = SECTIONS;
        }
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Searches from sectionIndex downward for the first row whose title's first character
     * IndexedListView.StringMatcher.match accepts against that section's letter. Section 0 instead
     * looks for titles starting with a digit. If no lower section matches either, it returns 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (IndexedListView.StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (IndexedListView.StringMatcher.match(String.valueOf(getItem(j).getTitle().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Rebuilds the headers in place. Old headers are removed first so repeated calls don't
     * duplicate them, and then a header is inserted before each title whose first character
     * differs from the previous title's. For example, Acu, Aroma, Breath become A, Acu, Aroma, B,
     * Breath with mSections "AB". The comparison is case-sensitive and groups only consecutive
     * titles.
     */
    private void addItemIndex() {
        if (mMethods != null && mMethods.size() != 0) {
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
                    // Inserting at i shifts the current title to i + 1, where the next iteration
                    // finds the same letter and skips it.
                    mMethods.add(i, m);
                    c = s;
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the headers and resets the displayed rows to the full list, which drops any
        // filter result.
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
     * Holds the views of one row type: type 0 sets only the header text, and type 1 sets the title
     * and the first method text.
     */
    private static class ViewHolder {
        int mType;
        TextView mTvIndex;
        TextView mTvTitle;
        TextView mTvContent;

        ViewHolder(View view, int type) {
            mType = type;
            init(view);
        }

        private void init(View view) {
            if (mType == 0) {
                mTvIndex = (TextView) view.findViewById(R.id.item_index_alphabet_title);
            }
            if (mType == 1) {
                mTvTitle = (TextView) view.findViewById(R.id.item_method_overview_tvTitle);
                mTvContent = (TextView) view.findViewById(R.id.item_method_overview_tvDescription);
            }
        }

        private void setData(EMMethod method) {
            if (mType == 0) {
                mTvIndex.setText(method.getTitle());
            }
            if (mType == 1) {
                mTvTitle.setText(method.getTitle());
                // Every method row needs at least one method text.
                mTvContent.setText(method.getMethodTexts().get(0).getText());
            }
        }
    }

    private class MethodFilter extends Filter {

        /**
         * Matches the lowercased constraint as a substring of lowercased titles over the full
         * list, and keeps every header while scanning. A header directly followed by another
         * header had no matches and is dropped, as is a trailing header; A, Acu, Aroma, B, Breath
         * filtered by "br" gives B, Breath. mSections is left unchanged.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            List<EMMethod> list = mMethods;
            int count = list.size();
            List<EMMethod> nlist = new ArrayList<>();

            String filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                if (filterableString.toLowerCase().contains(constraint) || list.get(i).getId().equals("alphabet")) {
                    nlist.add(list.get(i));

                    int s = nlist.size();
                    if (s > 1) {
                        if (nlist.get(s - 2).getId().equals("alphabet") && nlist.get(s - 1).getId().equals("alphabet")) {
                            nlist.remove(s - 2);
                        }
                    }
                }
            }

            int s = nlist.size();
            if (s > 0) {
                if (nlist.get(s - 1).getId().equals("alphabet")) {
                    nlist.remove(s - 1);
                }
            }

            result.values = nlist;
            result.count = nlist.size();

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mFilteredMethods.clear();
            mFilteredMethods.addAll((ArrayList<EMMethod>) results.values);
            // Calls the superclass notify directly, because this class's override would rebuild
            // the rows from mMethods and undo the filter.
            MethodAdapter.super.notifyDataSetChanged();
        }
    }

}
