/*
 * Shows one EMMethod as a scrolling list with one header row for the method's title, one row per
 * method text (chapter plus body) and one footer row with two action buttons.
 * HeaderFooterRecyclerViewAdapter asks for the three counts below and then calls the matching
 * create and bind methods. The position handed to content binding is used directly as an index
 * into getMethodTexts(). Footer button taps go to a FooterButtonClickListener, and
 * setMethodHasStatistic only changes how the therapist button looks.
 */
package com.mirera.emindex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.HeaderFooterRecyclerViewAdapter;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMMethodText;

public class MethodDetailAdapter extends HeaderFooterRecyclerViewAdapter<MethodDetailAdapter.ViewHolder> {

    /**
     * Read only when the footer is bound. It defaults to false, so the therapist button shows the
     * light gray background until the caller sets it.
     */
    private boolean mMethodHasStatistic = false;

    /**
     * Call this before rows are created. Holders copy the listener in their constructors, so a
     * later call does not reach holders that already exist.
     */
    public void setFooterButtonClickListener(FooterButtonClickListener listener) {
        this.mFooterButtonClickListener = listener;
    }

    private FooterButtonClickListener mFooterButtonClickListener;
    private EMMethod mMethod;

    public MethodDetailAdapter(EMMethod method) {
        mMethod = method;
        mMethod.getMethodTexts();
    }

    public void setMethodHasStatistic(boolean hasStatistic){
        mMethodHasStatistic = hasStatistic;
    }

    @Override
    protected int getHeaderItemCount() {
        return 1;
    }

    @Override
    protected int getFooterItemCount() {
        return 1;
    }

    @Override
    protected int getContentItemCount() {
        // Gives one content row per method text. With zero texts only the header and footer rows
        // remain.
        return mMethod.getMethodTexts().size();
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_method_detail_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_method_detail_footer, parent, false);
        return new FooterViewHolder(view, mFooterButtonClickListener);
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_method_detail_content, parent, false);
        return new MethodViewHolder(view, mFooterButtonClickListener);
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder headerViewHolder, int position) {
        ((HeaderViewHolder) headerViewHolder).publishData(mMethod);
    }

    @Override
    protected void onBindFooterItemViewHolder(ViewHolder footerViewHolder, int position) {
        ((FooterViewHolder) footerViewHolder).publishData(mMethod);
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder contentViewHolder, int position) {
        ((MethodViewHolder) contentViewHolder).publishData(mMethod, position);
    }

    /**
     * Common base so the adapter's single generic type covers all three row kinds. Each bind
     * method casts back to a concrete subclass, so each create method must return the subclass its
     * bind method expects.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class MethodViewHolder extends ViewHolder {

        TextView mTvTitle;
        TextView mTvContent;

        FooterButtonClickListener mListener;

        public MethodViewHolder(View itemView, FooterButtonClickListener listener) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.method_detail_tvTitle);
            mTvContent = (TextView) itemView.findViewById(R.id.method_detail_tvContent);
            mListener = listener;
        }

        /**
         * The position must be in range for getMethodTexts(). The body is trimmed and then
         * prefixed with a newline, so "  Intro  " becomes "\nIntro" and the text starts one line
         * below the top of its view.
         */
        public void publishData(EMMethod method, int position) {
            EMMethodText methodText = method.getMethodTexts().get(position);
            mTvTitle.setText(methodText.getChapter());
            mTvContent.setText(String.format("\n%s", methodText.getText().trim()));
        }
    }

    class HeaderViewHolder extends ViewHolder {
        private final TextView mTvLargeTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mTvLargeTitle = (TextView) itemView.findViewById(R.id.method_detail_tvLargeTitle);
        }

        public void publishData(EMMethod method) {
            mTvLargeTitle.setText(method.getTitle());
        }
    }

    class FooterViewHolder extends ViewHolder {

        FooterButtonClickListener mListener;
        Button mBtnFindInsurers, mBtnFindTherapist;

        private View.OnClickListener mFindTherapistClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onTherapistClick();
            }
        };

        private View.OnClickListener mFindInsurersClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onInsurerClick();
            }
        };

        /**
         * The footer layout holds three generic buttons. The first is hidden, the second becomes
         * the therapist button and the third the insurer button. Labels and click handlers are set
         * once here because they do not depend on the bound method.
         */
        public FooterViewHolder(View itemView, FooterButtonClickListener listener) {
            super(itemView);
            mListener = listener;
            final Button button1 = (Button) itemView.findViewById(R.id.button1);
            final Button button2 = (Button) itemView.findViewById(R.id.button2);
            final Button button3 = (Button) itemView.findViewById(R.id.button3);

            button1.setVisibility(View.GONE);
            mBtnFindTherapist = button2;
            mBtnFindInsurers = button3;

            mBtnFindTherapist.setOnClickListener(mFindTherapistClicked);
            mBtnFindTherapist.setText(R.string.button_find_therapist);

            mBtnFindInsurers.setOnClickListener(mFindInsurersClicked);
            mBtnFindInsurers.setText(R.string.button_view_insurer);
        }

        /**
         * Re-applied on every bind, so a change to mMethodHasStatistic appears once the footer is
         * rebound, for example after notifyDataSetChanged.
         */
        public void publishData(EMMethod method) {
            mBtnFindTherapist.setBackgroundResource(mMethodHasStatistic?
                    R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_light_gray);
        }
    }

    /**
     * Receives the footer taps. Both handlers check for null, so without a listener taps are
     * ignored.
     */
    public interface FooterButtonClickListener {
        void onTherapistClick();

        void onInsurerClick();
    }
}
