/*
 * Footer for a pull-up-to-load-more list: the surrounding swipe layout calls its callbacks, and
 * each one switches a text label, a progress bar and a success icon. While a pull is still under
 * way, onMove swaps between the pull and release labels by comparing the pulled distance with the
 * footer height. onLoadMore shows the loading label and spinner, onComplete swaps the spinner for
 * the success icon, and onPrepare and onReset hide the icon again.
 */
package com.neusoft.gopayyt.core.ui.view.swipetoload.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.neusoft.gopayyt.R;

public class ClassicLoadMoreFooterView extends SwipeLoadMoreFooterLayout {

    private TextView tvLoadMore;
    private ImageView ivSuccess;
    private ProgressBar progressBar;

    private int mFooterHeight;

    public ClassicLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pixel threshold used by onMove; with 100 px, y = -120 gives 120 >= 100 and shows the
        // release label, while y = -40 shows the pull label.
        mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_classic);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The callbacks use these children, so the inflated layout must contain these three ids.
        tvLoadMore = (TextView) findViewById(R.id.tvLoadMore);
        ivSuccess = (ImageView) findViewById(R.id.ivSuccess);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void onPrepare() {
        ivSuccess.setVisibility(GONE);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            ivSuccess.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            if (-y >= mFooterHeight) {
                tvLoadMore.setText(R.string.pull_to_refresh_from_bottom_release_label);
            } else {
                tvLoadMore.setText(R.string.pull_to_refresh_from_bottom_pull_label);
            }
        }
    }

    @Override
    public void onLoadMore() {
        tvLoadMore.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(GONE);
        ivSuccess.setVisibility(VISIBLE);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onReset() {
        ivSuccess.setVisibility(GONE);
    }
}
