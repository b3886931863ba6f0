/*
 * Lists methods in a section-indexed ArrayAdapter, with a header row before each run of titles
 * sharing a first character. addItemIndex() inserts these header items, with id "alphabet", into
 * the supplied list itself and records their letters in mSections. Rows are read from
 * mFilteredProfessions, a copy that the filter narrows, and getView() chooses the header or method
 * layout per row. notifyDataSetChanged() rebuilds headers and shows every item again, so the
 * filter refreshes through the superclass instead.
 */
package com.mirera.emindex.adapters;

import android.content.Context;
import android.util.Log;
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

public class ProfessionAdapter extends ArrayAdapter<EMMethod> implements SectionIndexer, Filterable {
    private static final String SECTIONS = "#";
    private List<EMMethod> mProfessions;
    private List<EMMethod> mFilteredProfessions = new ArrayList<>();
    /**
     * First characters of the header items in list order, built by addItemIndex(); getSections()
     * falls back to "#" when it is null or empty.
     */
    private String mSections;
    private ProfessionFilter mFilter;

    public ProfessionAdapter(Context context, List<EMMethod> objects) {
        super(context, 0, objects);
        mProfessions = objects;
        addItemIndex();

        mFilteredProfessions.addAll(mProfessions);

        mFilter = new ProfessionFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_index_alphabet, parent, false);
                    break;
                case 1:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_method_overview, parent, false);
                    break;
}
            holder = new ViewHolder(convertView, type);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        EMMethod item = getItem(position);
        holder.setData(item);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getId().equals("alphabet") ? 0 : 1;
    }

    @Override
    public EMMethod getItem(int position) {
        return mFilteredProfessions.get(position);
    }

    @Override
    public int getCount() {
        return mFilteredProfessions.size();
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
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the requested section back toward 0 and returns the first shown row whose
        // first character matches, usually the header row, so a letter without rows falls back to
        // an earlier one. Section 0 is matched against the digits 0 to 9, not its own letter, and
        // 0 is returned when nothing matches. Example: with sections "ABC" and no row starting
        // with C, index 2 yields the B header.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // First section groups titles starting with a digit
                    for (int k = 0; k <= 9; k++) {
                        if (IndexedListView.StringMatcher.match(
                                String.valueOf(getItem(j).getTitle().charAt(0)),
                                String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (IndexedListView.StringMatcher.match(
                            String.valueOf(getItem(j).getTitle().charAt(0)),
                            String.valueOf(mSections.charAt(i))))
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

    // Inserts an "alphabet" header item before each group of titles sharing a first letter
    private void addItemIndex() {
        // An empty list gets no headers and leaves mSections as it was.
        if (mProfessions == null || mProfessions.size() == 0)
            return;

        // drop section headers from an earlier pass before rebuilding them
        for (int i = mProfessions.size() - 1; i >= 0; i--) {
            if ("alphabet".equals(mProfessions.get(i).getId())) mProfessions.remove(i);
        }
        String c = "";
        mSections = "";
        // Expects titles that are non-empty and sorted by first character. A header is inserted at
        // i when the character changes, which pushes the title to i + 1, where it then matches.
        // Example: Aroma, Atem, Bach becomes A, Aroma, Atem, B, Bach with sections "AB"; an
        // unsorted Apple, Berry, Avocado gives sections "ABA".
        for (int i = 0; i < mProfessions.size(); i++) {
            String s = Character.toString(mProfessions.get(i).getTitle().charAt(0));
            if (c.isEmpty() || !c.equals(s)) {
                mSections += s;
                EMMethod m = new EMMethod();
                m.setTitle(s);
                m.setId("alphabet");
                mProfessions.add(i, m);
                c = s;
            }
        }
        Log.w("addItemIndex", mSections);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds headers in the shared list and shows all of it again, so any active filter is
        // dropped.
        addItemIndex();

        mFilteredProfessions.clear();
        mFilteredProfessions.addAll(mProfessions);

        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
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

            // Keeps every header and each title containing the lower-cased constraint, then drops
            // a header followed directly by another. Example: "ach" on A, Aroma, Atem, B, Bach
            // keeps A, then adds B, removes A because the two headers are adjacent, and adds Bach,
            // giving B, Bach.
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                if (filterableString.toLowerCase().contains(filterString) || list.get(i).getId().equals("alphabet")) {
                    nlist.add(list.get(i));

                    int s = nlist.size();

                    // Drop a header that ended up with no matching items
                    if (s > 1 && nlist.get(s - 2).getId().equals("alphabet") && nlist.get(s - 1).getId().equals("alphabet")) {
                        nlist.remove(s - 2);
                    }
                }
            }

            int s = nlist.size();
            // The last header has no later header to remove it, so it is checked here: "ro" would
            // leave A, Aroma, B, and the trailing B goes.
            if (s > 0 && nlist.get(s - 1).getId().equals("alphabet")) {
                nlist.remove(s - 1);
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows with the matches. The refresh below goes to the superclass,
            // since this class's notifyDataSetChanged() would refill the rows with every item and
            // undo the filter.
            mFilteredProfessions.clear();
            mFilteredProfessions.addAll((ArrayList<EMMethod>) results.values);

            // Update UI
            ProfessionAdapter.super.notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        int mType;

        TextView mTvTitle;
        TextView mTvContent;
        TextView mTvIndex;

        ViewHolder(View view, int type) {
            mType = type;
            init(view);
        }

        private void init(View view) {
            // The view type fixed at creation decides which views exist: type 0 has only the index
            // letter, type 1 the title and description.
            if (mType == 0) {
                mTvIndex = (TextView) view.findViewById(R.id.item_index_alphabet_title);
            }

            if (mType == 1) {
                mTvTitle = (TextView) view.findViewById(R.id.item_method_overview_tvTitle);
                mTvContent = (TextView) view.findViewById(R.id.item_method_overview_tvDescription);
            }
        }

        private void setData(EMMethod profession) {
            if (mType == 0) {
                mTvIndex.setText(profession.getTitle());
            }

            if (mType == 1) {
                mTvTitle.setText(profession.getTitle());
                mTvContent.setText(profession.getMethodTexts().isEmpty() ? "" : profession.getMethodTexts().get(0).getText());
            }
        }
    }
}
