package com.teldalia.ultimatenes.Core;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller over pageCount pages of pageWidth pixels each (one horizontal
 * LinearLayout added as its child) that comes to rest on a whole page.
 */
public class PagingScrollView extends HorizontalScrollView {

    private final int pageCount;
    private final int pageWidth;
    private int pageIndex;
    private boolean flung;

    public PagingScrollView(Context context, int pageCount, int pageWidth) {
        super(context);
        this.pageCount = pageCount;
        this.pageWidth = pageWidth;
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * The page now shown (the one nearest the scroll position).
     */
    public int getPageIndex() {
        if (pageWidth <= 0 || !isLaidOut()) {
            return pageIndex;
        }
        return Math.max(0, Math.min(pageCount - 1, Math.round(getScrollX() / (float) pageWidth)));
    }

    /**
     * Shows the page; called before the first layout, it takes effect once laid out.
     */
    public void setPageIndex(int index) {
        pageIndex = Math.max(0, Math.min(pageCount - 1, index));
        scrollTo(pageIndex * pageWidth, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollTo(pageIndex * pageWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flung = false;
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            pageIndex = getPageIndex();
            smoothScrollTo(pageIndex * pageWidth, 0);
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // a fling moves one page in its direction
        flung = true;
        pageIndex = Math.max(0, Math.min(pageCount - 1, getPageIndex() + (velocityX > 0 ? 1 : -1)));
        smoothScrollTo(pageIndex * pageWidth, 0);
    }
}
