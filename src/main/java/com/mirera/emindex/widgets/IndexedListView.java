package com.mirera.emindex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.mirera.emindex.utility.ViewUtils;

/**
 * ListView with a letter index bar along its right edge. The letters are the adapter's sections
 * (its SectionIndexer); touching or dragging over a letter jumps the list to
 * getPositionForSection of that letter.
 */
public class IndexedListView extends ListView {

    private boolean mAlwaysShowScroller;
    private boolean mIndexing;
    private InterceptTouchRecyclerView.OnInterceptTouchEventListener mInterceptListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarWidth;
    private final float mMaxLetterHeight;
    private float mLetterHeight;
    private float mBarTop;

    public IndexedListView(Context context) {
        this(context, null);
    }

    public IndexedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarWidth = ViewUtils.dpToPx(context, 24);
        mMaxLetterHeight = ViewUtils.dpToPx(context, 20);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The index bar is drawn and takes touches only while this is set.
     */
    public void setAlwaysShowScroller(boolean alwaysShow) {
        mAlwaysShowScroller = alwaysShow;
        invalidate();
    }

    /**
     * The listener sees every touch the list intercepts, before the list handles it.
     */
    public void setOnInterceptTouchEventListener(InterceptTouchRecyclerView.OnInterceptTouchEventListener listener) {
        mInterceptListener = listener;
    }

    /**
     * Fits the letters of the current adapter into the view's height, centred; call it after the
     * adapter or its sections change.
     */
    public void refreshIndexBarSize() {
        int count = Math.max(getSections().length, 1);
        mLetterHeight = Math.min(mMaxLetterHeight, getHeight() / (float) count);
        mBarTop = (getHeight() - mLetterHeight * count) / 2;
        mPaint.setTextSize(mLetterHeight * 0.8f);
        invalidate();
    }

    private String[] getSections() {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof SectionIndexer) || ((SectionIndexer) adapter).getSections() == null) {
            return new String[0];
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        String[] letters = new String[sections.length];
        for (int i = 0; i < sections.length; i++) {
            letters[i] = String.valueOf(sections[i]);
        }
        return letters;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshIndexBarSize();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!mAlwaysShowScroller) {
            return;
        }
        String[] sections = getSections();
        float x = getWidth() - mBarWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i], x, mBarTop + mLetterHeight * (i + 0.8f), mPaint);
        }
    }

    private boolean isInIndexBar(MotionEvent ev) {
        return mAlwaysShowScroller && ev.getX() >= getWidth() - mBarWidth
                && ev.getY() >= mBarTop && ev.getY() <= mBarTop + mLetterHeight * getSections().length;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptListener != null) {
            mInterceptListener.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isInIndexBar(ev)) {
            mIndexing = true;
        }
        if (!mIndexing) {
            return super.onTouchEvent(ev);
        }
        String[] sections = getSections();
        if (sections.length > 0 && mLetterHeight > 0) {
            int section = Math.max(0, Math.min(sections.length - 1, (int) ((ev.getY() - mBarTop) / mLetterHeight)));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIndexing = false;
        }
        return true;
    }

    /**
     * Compares the start of a title with an index letter.
     */
    public static class StringMatcher {

        /**
         * True when value starts with keyword, ignoring case; false when either is null.
         */
        public static boolean match(String value, String keyword) {
            return value != null && keyword != null && value.regionMatches(true, 0, keyword, 0, keyword.length());
        }
    }
}
