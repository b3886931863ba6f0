/*
 * Lists the names of Place items in a RecyclerView and reports taps by position. Each holder gets
 * a wrapper listener, built in onCreateViewHolder, that forwards the position to mListener and
 * then logs the tapped place's name and coordinates at warning level.
 */
package com.mirera.emindex.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.models.Place;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {

    /**
     * Held by reference. Changes the caller makes appear only after a notify call on this adapter.
     */
    private List<Place> mItems;
    private OnPlaceClickListener mListener;

    public PlaceAdapter(List<Place> items, OnPlaceClickListener listener) {
        mItems = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_selector, parent, false);
        // The wrapper reads mItems when the tap happens, not when the holder is built. A place
        // named "Park" at 1.5, 2.25 logs "Park 1.500000 2.250000" because %f prints six decimals.
        return new ViewHolder(view, new OnPlaceClickListener() {
            @Override
            public void OnClick(int position) {
                if (mListener != null)
                    mListener.OnClick(position);
                Log.w("Place", String.format("%s %f %f", mItems.get(position).getName(), mItems.get(position).getLat(), mItems.get(position).getLng()));
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTvTitle.setText(mItems.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;

        public ViewHolder(View itemView, OnPlaceClickListener listener) {
            super(itemView);
            // The row layout's root must be a TextView. The text colour is forced to black here
            // for every row, whatever the layout sets.
            mTvTitle = (TextView) itemView;
            mTvTitle.setTextColor(Color.BLACK);
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position comes from getAdapterPosition() at tap time, so it follows
                        // moves made after the holder was bound.
                        listener.OnClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnPlaceClickListener {
        void OnClick(int position);
    }
}
