/*
 * Routes each flat adapter position to one of three back-to-back sections by comparing it against
 * running totals of the subclass's section counts. getItemViewType tags the position with a
 * section's fixed view type, onCreateViewHolder sends that tag to the matching create hook, and
 * onBindViewHolder subtracts the sizes of the earlier sections to get an index inside the section.
 * No counts are cached: every call asks the subclass again, so the section boundaries follow
 * whatever the three count methods return at that moment.
 */
package com.mirera.emindex.abstracts;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter made of three sections: header rows, content rows and footer rows, in that
 * order. Subclasses give the size of each section and create and bind its rows; the position
 * handed to each onBind method counts from the start of its own section.
 */
public abstract class HeaderFooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Each section has exactly one view type, so the viewType passed to the create hooks is always
     * one of these three constants and cannot tell apart different row kinds within a section.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    protected abstract int getHeaderItemCount();

    protected abstract int getFooterItemCount();

    protected abstract int getContentItemCount();

    protected abstract VH onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType);

    protected abstract VH onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType);

    protected abstract VH onCreateContentItemViewHolder(ViewGroup parent, int contentViewType);

    protected abstract void onBindHeaderItemViewHolder(VH headerViewHolder, int position);

    protected abstract void onBindFooterItemViewHolder(VH footerViewHolder, int position);

    protected abstract void onBindContentItemViewHolder(VH contentViewHolder, int position);

    @Override
    public int getItemCount() {
        // With 1 header, 3 content and 2 footer rows this returns 6; empty sections simply add 0.
        return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 1 header and 3 content rows, position 0 is a header, 1 to 3 are content and 4
        // onward are footers; with 0 headers, no position takes this branch.
        if (position < getHeaderItemCount()) {
            return VIEW_TYPE_HEADER;
        }
        return position < getHeaderItemCount() + getContentItemCount() ? VIEW_TYPE_CONTENT : VIEW_TYPE_FOOTER;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any value other than the header or content constant falls to the footer hook, including
        // values that getItemViewType never returns.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return onCreateHeaderItemViewHolder(parent, viewType);
            case VIEW_TYPE_CONTENT:
                return onCreateContentItemViewHolder(parent, viewType);
            default:
                return onCreateFooterItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The counts are read once so both comparisons below use the same boundaries.
        int headers = getHeaderItemCount();
        int contents = getContentItemCount();
        if (position < headers) {
            onBindHeaderItemViewHolder(holder, position);
        } else if (position < headers + contents) {
            // With 1 header, position 1 is bound as content row 0 and position 3 as content row 2.
            onBindContentItemViewHolder(holder, position - headers);
        } else {
            // With 1 header and 3 content rows, position 4 is bound as footer row 0 and position 5
            // as footer row 1.
            onBindFooterItemViewHolder(holder, position - headers - contents);
        }
    }
}
