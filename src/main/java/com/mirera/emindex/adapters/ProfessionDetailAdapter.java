/*
 * Shows one method as a RecyclerView list: a header with its title, one row per method text and a
 * footer with three action buttons. The HeaderFooterRecyclerViewAdapter base asks for the header,
 * content and footer counts and calls the matching create and bind methods. Each bind hands
 * mMethod to its holder, which reads what it needs. Footer taps are passed to the
 * FooterButtonClickListener, and mMethodHasStatistic picks the look of the therapist button.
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

public class ProfessionDetailAdapter extends HeaderFooterRecyclerViewAdapter<ProfessionDetailAdapter.ViewHolder> {
    private EMMethod mMethod;
    private FooterButtonClickListener mFooterButtonClickListener;
    /**
     * Read when the footer is bound, so a change shows only after the footer is bound again.
     */
    private boolean mMethodHasStatistic = false;

    public ProfessionDetailAdapter(EMMethod method) {
        mMethod = method;
        mMethod.getMethodTexts();
    }

    /**
     * Footer holders copy the listener when they are created, so set it before the list first lays
     * out; a later call does not reach an existing footer.
     */
    public void setFooterButtonClickListener(FooterButtonClickListener listener) {
        mFooterButtonClickListener = listener;
    }

    public void setMethodHasStatistic(boolean methodHasStatistic) {
        mMethodHasStatistic = methodHasStatistic;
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
        // One content row per method text; a method without texts shows only the header and the
        // footer.
        return mMethod.getMethodTexts().size();
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_method_detail_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_method_detail_footer, parent, false);
        return new FooterViewHolder(view, mFooterButtonClickListener);
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_method_detail_content, parent, false);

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

    public interface FooterButtonClickListener {
        void onTherapistClick();

        void onInsurerClick();

        void onProfessionActionClick();
    }

    /*============================================================================================*/
    /*                                 VIEW HOLDER                                                */
    /*============================================================================================*/


    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the method title in a large text view in the single row before the content.
     */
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
        Button mBtnFindInsurers;
        Button mBtnProfessionalAction;
        Button mBtnFindTherapist;

        public FooterViewHolder(View itemView, FooterButtonClickListener listener) {
            super(itemView);
            mListener = listener;

            // button1, button2 and button3 become the therapist, profession action and insurer
            // buttons; only the middle one takes its text from the method.
            Button button1 = (Button) itemView.findViewById(R.id.button1);
            Button button2 = (Button) itemView.findViewById(R.id.button2);
            Button button3 = (Button) itemView.findViewById(R.id.button3);


            mBtnFindTherapist = button1;
            mBtnProfessionalAction = button2;
            mBtnFindInsurers = button3;

            // The therapist and insurer labels are set once here and do not change on bind.
            mBtnFindTherapist.setText(R.string.button_find_therapist);
            mBtnFindTherapist.setOnClickListener(mFindTherapistClicked);
            mBtnProfessionalAction.setOnClickListener(mProfessionActionClicked);
            mBtnFindInsurers.setOnClickListener(mFindInsurersClicked);
            mBtnFindInsurers.setText(R.string.button_view_insurer);
        }

        public void publishData(EMMethod method) {
            // Both backgrounds leave the button clickable; the statistic flag changes only its
            // look.
            mBtnFindTherapist.setBackgroundResource(
                    mMethodHasStatistic ? R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_light_gray);

            // The action button shows the first method text's button label, and is cleared for a
            // method without texts, since a recycled footer may still show an earlier label.
            if (method.getMethodTexts().size() > 0) {
                mBtnProfessionalAction.setText(
                        method.getMethodTexts().get(0).getButton());
            } else {
                mBtnProfessionalAction.setText(null);
            }
        }

        /**
         * Each click is forwarded only when a listener was supplied at creation; otherwise the tap
         * does nothing.
         */
        private View.OnClickListener mFindTherapistClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTherapistClick();
                }
            }
        };

        private View.OnClickListener mFindInsurersClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onInsurerClick();
                }
            }
        };

        private View.OnClickListener mProfessionActionClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onProfessionActionClick();
                }
            }
        };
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

        public void publishData(EMMethod method, int position) {
            // Shows the text's chapter as the title and its text with surrounding whitespace
            // trimmed.
            EMMethodText methodText = method.getMethodTexts().get(position);

            mTvTitle.setText(methodText.getChapter());
            mTvContent.setText(methodText.getText().trim());
        }
    }
}
