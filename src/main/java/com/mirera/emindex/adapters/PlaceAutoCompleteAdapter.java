package com.mirera.emindex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractActivity;
import com.mirera.emindex.wsclient.googleplace.models.GooglePlaceAutoComplete;

import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for the place selector's AutoCompleteTextView. filter(text) asks the Places
 * service once per country code through PlaceAutoCompleteHelper; the merged answer replaces the
 * rows. While there are places, one last row names the service and is not a place.
 */
public class PlaceAutoCompleteAdapter extends BaseAdapter implements Filterable, PlaceAutoCompleteHelper.Observer {

    /**
     * Countries searched, in the order their results are listed.
     */
    private static final String[] COUNTRY_CODES = {"ch", "li"};

    private final PlaceAutoCompleteHelper mHelper;
    private List<GooglePlaceAutoComplete> mPlaces = new ArrayList<>();
    private final Filter mFilter = new PlaceFilter();

    public PlaceAutoCompleteAdapter(AbstractActivity activity) {
        mHelper = new PlaceAutoCompleteHelper(activity, COUNTRY_CODES);
        mHelper.setObserver(this);
    }

    public void filter(String text) {
        mHelper.query(text);
    }

    @Override
    public void onPlacesChanged(PlaceAutoCompleteHelper helper, List<GooglePlaceAutoComplete> places) {
        mPlaces = places;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPlaces.isEmpty() ? 0 : mPlaces.size() + 1;
    }

    /**
     * Null for the last row, which is not a place.
     */
    @Override
    public GooglePlaceAutoComplete getItem(int position) {
        return position < mPlaces.size() ? mPlaces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_selector, parent, false));
        GooglePlaceAutoComplete place = getItem(position);
        view.setText(place != null ? place.getName() : parent.getContext().getString(R.string.place_autocomplete_footer));
        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * The text view filters on every change; the rows come from the service, so this filter only
     * reports the rows there are and turns a chosen place into its name.
     */
    private class PlaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = mPlaces;
            results.count = getCount();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return resultValue instanceof GooglePlaceAutoComplete ? ((GooglePlaceAutoComplete) resultValue).getName() : "";
        }
    }
}
