// Stand-in for SmartRefreshLayout 1.x: wraps one content child; pulling it down at the top (or up at the
// end) past the header height and releasing calls onRefresh / onLoadMore once, shows a busy header or
// footer until finishRefresh / finishLoadMore, and ignores new pulls meanwhile.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private TextView header, footer;
    private final int size, slop;
    private int state = IDLE, dir;
    private float downY;
    private final Runnable reset = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            state = IDLE;
            dir = 0;
            header.setVisibility(INVISIBLE);
            footer.setVisibility(INVISIBLE);
            if (content() != null) content().animate().translationY(0);
        }
    };

    /**
     * Only the two-argument constructor used when inflating from XML exists here;
     * SmartRefreshLayout also has a one-argument (Context) constructor for building it in code.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = (int) (60 * getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = bar(Gravity.TOP);
        footer = bar(Gravity.BOTTOM);
    }

    private TextView bar(int gravity) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setVisibility(INVISIBLE);
        addView(t, 0, new LayoutParams(LayoutParams.MATCH_PARENT, size, gravity));
        return t;
    }

    private View content() {
        return getChildCount() > 2 ? getChildAt(getChildCount() - 1) : null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * The success flag is ignored here and the layout just resets; in SmartRefreshLayout the
     * header is told the result when refreshing finishes, and its classic header then shows a
     * failure text.
     */
    public void finishRefresh(boolean success) {
        if (state == REFRESHING) reset.run();
    }

    public void finishLoadMore(boolean success) {
        if (state == LOADING) reset.run();
    }

    public void finishLoadMore(int delayed) {
        if (state == LOADING) {
            removeCallbacks(reset);
            postDelayed(reset, delayed);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        View content = content();
        if (state != IDLE || content == null) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dir = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - downY;
            if (dy > slop && refreshListener != null && !content.canScrollVertically(-1)) dir = 1;
            else if (dy < -slop && loadMoreListener != null && !content.canScrollVertically(1)) dir = -1;
            return dir != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View content = content();
        if (state != IDLE || content == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dir == 0 && onInterceptTouchEvent(e)) downY = e.getY();
                float off = dir * Math.max(0, dir * (e.getY() - downY) / 2);
                content.setTranslationY(off);
                TextView t = dir > 0 ? header : footer;
                t.setVisibility(dir == 0 ? INVISIBLE : VISIBLE);
                t.setText(Math.abs(off) >= size ? "释放立即" + (dir > 0 ? "刷新" : "加载")
                        : dir > 0 ? "下拉刷新" : "上拉加载更多");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(content.getTranslationY()) < size) {
                    reset.run();
                } else {
                    state = dir > 0 ? REFRESHING : LOADING;
                    content.animate().translationY(dir * size);
                    (dir > 0 ? header : footer).setText(dir > 0 ? "正在刷新..." : "正在加载...");
                    if (dir > 0) refreshListener.onRefresh(this);
                    else loadMoreListener.onLoadMore(this);
                }
                return true;
        }
        return false;
    }
}
