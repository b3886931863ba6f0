/*
 * Lists insurers under a fixed header row, with marker rows whose id is "alphabet" inserted into
 * the caller's own list before each run of titles that share a first character. Adapter position 0
 * is the header and position p shows mFilteredInsurers[p - 1], so getCount is one more than that
 * list's size. The filter keeps markers, drops any left without entries, and publishes into
 * mFilteredInsurers, while notifyDataSetChanged re-indexes the source list and resets the filtered
 * list to all of it.
 */
package com.mirera.emindex.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.database.models.EMInsurer;
import com.mirera.emindex.widgets.IndexedListView;

import java.util.ArrayList;
import java.util.List;

public class InsurerAdapter extends ArrayAdapter<EMInsurer> implements SectionIndexer, Filterable {

	private static final String SECTIONS = "#";

	private List<EMInsurer> mInsurers;
	private List<EMInsurer> mFilteredInsurers = new ArrayList<>();
	private String mSections;
	private boolean mHeaderExpanded = false;
	private InsurerFilter mFilter;

	public InsurerAdapter(Context context, List<EMInsurer> insurers) {
		super(context, 0, insurers);
		mInsurers = insurers;
		addItemIndex();
		mFilteredInsurers.addAll(mInsurers);
		mFilter = new InsurerFilter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// Recycled views come back with the same type because getViewTypeCount is 3, so the
		// holder's fields match the layout.
		if (convertView == null) {
			switch (type) {
				case 0:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_index_alphabet, parent, false);
					break;
				case 1:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_insurer_overview, parent, false);
					break;
				case 2:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_insurer_header, parent, false);
					break;
			}
			holder = new ViewHolder(convertView, type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Header rows get no data; other rows read the entry one before their position, e.g.
		// position 3 shows filtered entry 2.
		if (type != 2) {
			EMInsurer insurer = getItem(position-1);
			holder.setData(insurer);
		}
		return convertView;
	}

	/**
	 * Expands or collapses the header text of the list
	 * @param view the clicked header view
	 */
	public void onHeaderClick(View view) {
		final ViewHolder holder = (ViewHolder)view.getTag();
		if (holder != null && holder.mTvHeader != null && holder.mTvHeaderCollapsed != null) {
			ObjectAnimator animation;
			if (!mHeaderExpanded) {
				// Animates maxLines up to the full text's line count, or back down to the
				// collapsed text's count, and then swaps which of the two views is visible.
				animation = ObjectAnimator.ofInt(holder.mTvHeader, "maxLines", holder.mTvHeader.getLineCount());
				animation.addListener(new HeaderAnimator() {
					@Override
					public void onAnimationEnd(Animator animation) {
						holder.mTvHeader.setVisibility(View.VISIBLE);
						holder.mTvHeaderCollapsed.setVisibility(View.INVISIBLE);
					}
				});
				animation.setDuration(200).start();
			} else {
				animation = ObjectAnimator.ofInt(holder.mTvHeader, "maxLines", holder.mTvHeaderCollapsed.getLineCount());
				animation.addListener(new HeaderAnimator() {
					@Override
					public void onAnimationEnd(Animator animation) {
						holder.mTvHeader.setVisibility(View.INVISIBLE);
						holder.mTvHeaderCollapsed.setVisibility(View.VISIBLE);
					}
				});
				animation.setDuration(200).start();
			}
			// The flag flips when the animation starts, not when it ends, and the whole adapter
			// shares it rather than keeping one per view.
			mHeaderExpanded = !mHeaderExpanded;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the header; otherwise the entry before it decides between marker
		// (0) and insurer (1).
		return (position == 0)
				? 2
				: getItem(position-1).getId().equals("alphabet")
				? 0
				: 1;
	}

	@Override
	public int getCount() {
		return mFilteredInsurers.size() + 1 ;
	}

	@Override
	public EMInsurer getItem(int position) {
		return mFilteredInsurers.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Get sections when building index
	 */
	@Override
	public Object[] getSections() {

		// mSections holds one character per run, e.g. titles Alpha, Axa, Beta give "AB" and the
		// sections A and B; with no entries it falls back to "#".
		if (mSections == null || mSections.length() == 0) {
			mSections = SECTIONS;
		}

		// Split sections into chars
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	/**
	 * Return the position by the selected section index
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Searches from the requested section back toward section 0 and returns the first adapter
		// position whose title's first character StringMatcher accepts, so a section missing from
		// the filtered list lands on an earlier one. Section 0 is matched against the digits 0 to
		// 9 instead of its own character. If the matcher accepts equal letters, section 1 of [A,
		// Alpha, Axa, B, Beta] gives position 4, the B marker row.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 1; j < getCount(); j++) {
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (IndexedListView.StringMatcher.match(String.valueOf(getItem(j-1).getTitle().charAt(0)), String.valueOf(k))) {
							return j;
						}
					}
				} else {
					if (IndexedListView.StringMatcher.match(String.valueOf(getItem(j-1).getTitle().charAt(0)), String.valueOf(mSections.charAt(i)))) {
						return j;
					}
				}
			}
		}

		// Return first position (excluding header item)
		return 1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	/**
	 * Add index title into insurer list
	 *
	 */
	private void addItemIndex() {
		// Inserts an "alphabet" marker into the caller's list before every run of items with the
		// same first character. The comparison is case-sensitive. Markers from an earlier pass are
		// dropped first, so an indexed list gets each marker once. Empty titles make charAt(0)
		// throw.
		if (mInsurers == null || mInsurers.size() == 0) {
			return;
		}
		for (int i = mInsurers.size() - 1; i >= 0; i--) {
			if ("alphabet".equals(mInsurers.get(i).getId())) mInsurers.remove(i);
		}
		String currentSection = "";
		EMInsurer title;
		// The section string is rebuilt from scratch on each pass.
		mSections = "";

		for (int i = 0; i < mInsurers.size(); i++) {
			String titleStart = Character.toString(mInsurers.get(i).getTitle().charAt(0));
			// Inserting at i pushes the current item to i + 1, where the next pass finds its
			// section already current and moves on; e.g. [Alpha, Beta] becomes [A, Alpha, B,
			// Beta].
			if (currentSection.isEmpty() || !currentSection.equals(titleStart)) {
				mSections += titleStart;

				title = new EMInsurer();
				title.setTitle(titleStart);
				title.setId("alphabet");
				mInsurers.add(i, title);
				currentSection = titleStart;
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-indexes the source list, which callers may have changed, and drops any active filter
		// by refilling the filtered list with every entry.
		addItemIndex();
		mFilteredInsurers.clear();
		mFilteredInsurers.addAll(mInsurers);
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView mTvIndex;
		TextView mTvTitle;
		TextView mTvHeader;
		TextView mTvHeaderCollapsed;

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
				mTvTitle = (TextView)view.findViewById(R.id.item_insurer_overview_tvTitle);
			}
			if (mType == 2) {
				mTvHeader = (TextView)view.findViewById(R.id.item_insurer_header_tvText);
				mTvHeaderCollapsed = (TextView)view.findViewById(R.id.item_insurer_header_tvTextCollapsed);

				// Colours the collapsed header's last word with the primary colour, starting at
				// the character after the last space; text that ends in a space gets no span.
				String text = mTvHeaderCollapsed.getText().toString();
				if (text.length() > 0) {
					SpannableString spannableString = new SpannableString(text);
					int i = text.lastIndexOf(' ') + 1;
					if (i < text.length()) {
						spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), R.color.colorPrimary)),
								i, text.length() - 1, 0);
					}
					mTvHeaderCollapsed.setText(spannableString);
				}
			}
		}

		private void setData(EMInsurer insurer) {
			// Header holders (type 2) keep their layout text and never receive data.
			if (mType == 0) {
				mTvIndex.setText(insurer.getTitle());
			}
			if (mType == 1) {
				mTvTitle.setText(insurer.getTitle());
			}
		}
	}

	/**
	 * Empty callbacks so the header animations only need to override onAnimationEnd.
	 */
	private static abstract class HeaderAnimator implements Animator.AnimatorListener {
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}

	/**
	 * Filter for Insurer
	 */
	private class InsurerFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			// Matching is a case-insensitive substring test on titles, so an empty query keeps
			// every entry.
			String lowerCase = charSequence.toString().toLowerCase();
			FilterResults results = new FilterResults();

			List<EMInsurer> original = mInsurers;
			int count = original.size();
			ArrayList<EMInsurer> filteredInsurers = new ArrayList<>();

			for (int i = 0; i < count; i++) {
				String filterableString = original.get(i).getTitle();
				// Markers are always kept; when a second marker lands right after one, the first
				// one's run had no matches and it is removed, and a trailing marker is dropped
				// after the loop. E.g. the query "ax" on [A, Alpha, Axa, B, Beta] yields [A, Axa].
				if (filterableString.toLowerCase().contains(lowerCase) || original.get(i).getId().equals("alphabet")) {
					filteredInsurers.add(original.get(i));
					int listSize = filteredInsurers.size();
					if (listSize > 1) {
						if (filteredInsurers.get(listSize - 2).getId().equals("alphabet")
								&& filteredInsurers.get(listSize -1).getId().equals("alphabet")
								) {
							filteredInsurers.remove(listSize - 2);
						}
					}
				}
			}
			int filterSize = filteredInsurers.size();
			if (filterSize > 0) {
				if (filteredInsurers.get(filterSize - 1).getId().equals("alphabet")) {
					filteredInsurers.remove(filterSize - 1);
				}
			}

			results.values = filteredInsurers;
			results.count = filteredInsurers.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			mFilteredInsurers.clear();
			mFilteredInsurers.addAll((ArrayList<EMInsurer>)filterResults.values);
			// Calls the base class directly because this adapter's own notifyDataSetChanged would
			// re-index and replace the filtered results with the full list.
			InsurerAdapter.super.notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}
}
