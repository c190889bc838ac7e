package cn.com.jalrenia.issland.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;


/**
 * A ListView with a pull-down-to-refresh header (layout p2refresh_head) and an optional
 * load-more footer (layout p2refresh_listfooter_more).
 *
 * The header is the list's only header view, so item positions given to click listeners are
 * one ahead of the adapter index. It stays hidden above the first row until the list, scrolled
 * to its top, is pulled down; released after a pull of at least its own height it shows the
 * refreshing state and calls OnRefreshListener.onRefresh, and onRefreshComplete hides it again.
 */
public class P2refreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /**
     * The header follows the finger at a third of its movement.
     */
    private static final int RATIO = 3;

    private LinearLayout mHeadView;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    private int mHeadViewHeight;
    private RotateAnimation mArrowAnim;
    private RotateAnimation mArrowReverseAnim;

    private View mEndRootView;
    private ProgressBar mEndLoadProgressBar;
    private TextView mEndLoadTipsTextView;

    private int mState = DONE;
    private boolean mIsRecorded;
    private int mStartY;
    private OnRefreshListener mRefreshListener;

    public P2refreshListView(Context context) {
        super(context);
        init(context);
    }

    public P2refreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public P2refreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeadView = (LinearLayout) inflater.inflate(R.layout.p2refresh_head, this, false);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

        // The header is measured once and then hidden by a negative top padding of its height.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadViewHeight = mHeadView.getMeasuredHeight();
        mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
        addHeaderView(mHeadView, null, false);

        mEndRootView = inflater.inflate(R.layout.p2refresh_listfooter_more, this, false);
        mEndLoadProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
        mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more);

        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(new LinearInterpolator());
        mArrowAnim.setDuration(250);
        mArrowAnim.setFillAfter(true);
        mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowReverseAnim.setInterpolator(new LinearInterpolator());
        mArrowReverseAnim.setDuration(200);
        mArrowReverseAnim.setFillAfter(true);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * Shows the load-more footer under the last row, or removes it.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        if (canLoadMore) {
            if (getFooterViewsCount() == 0) {
                addFooterView(mEndRootView, null, false);
            }
        } else {
            removeFooterView(mEndRootView);
        }
    }

    /**
     * Hides the header after a refresh and notes the time of this update in it.
     */
    public void onRefreshComplete() {
        String time = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
        mLastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime) + time);
        setState(DONE);
    }

    /**
     * Puts the footer back to its idle look after a page was loaded.
     */
    public void onLoadMoreComplete() {
        mEndLoadProgressBar.setVisibility(View.GONE);
        mEndLoadTipsTextView.setText(R.string.p2refresh_end_click_load_more);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The pull is measured from where the finger was when the list was at its top.
                if (!mIsRecorded && getFirstVisiblePosition() == 0) {
                    mIsRecorded = true;
                    mStartY = (int) event.getY();
                }
                if (mIsRecorded && mState != REFRESHING) {
                    int pull = ((int) event.getY() - mStartY) / RATIO;
                    if (pull <= 0) {
                        setState(DONE);
                    } else {
                        setState(pull >= mHeadViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                        mHeadView.setPadding(0, pull - mHeadViewHeight, 0, 0);
                        setSelection(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                } else if (mState == PULL_TO_REFRESH) {
                    setState(DONE);
                }
                mIsRecorded = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setState(int state) {
        int oldState = mState;
        mState = state;
        switch (state) {
            case DONE:
                mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
                mProgressBar.setVisibility(View.GONE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.VISIBLE);
                mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
                break;
            case PULL_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
                // Pushed back up from "release": the arrow turns down again.
                if (oldState == RELEASE_TO_REFRESH) {
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mArrowReverseAnim);
                }
                break;
            case RELEASE_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mTipsTextView.setText(R.string.p2refresh_release_refresh);
                if (oldState != RELEASE_TO_REFRESH) {
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mArrowAnim);
                }
                break;
            case REFRESHING:
                mHeadView.setPadding(0, 0, 0, 0);
                mProgressBar.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
                break;
        }
    }
}
