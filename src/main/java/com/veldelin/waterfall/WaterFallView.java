package com.veldelin.waterfall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veldelin.image.R;
import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.download.DownloadImageUtil;
import com.veldelin.image.model.Picture;
import com.veldelin.image.util.DownloadNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A scroll view of columns of FlowItem cards. The screens place each card themselves and keep the
 * public counters up to date: for column c, pin_mark[c] maps each card's line index to the
 * column's height below that card, lineIndex[c] is the number of cards in it, bottomIndex[c] the
 * line index of its last card. Cards far out of view give their pictures up (FlowItem.recycle) and
 * load them again (FlowItem.Reload) when they come back, checked message_delay ms after scrolling.
 */
public class WaterFallView extends ScrollView {

    /** Cards this many view heights above or below the shown part are recycled. */
    private static final int KEEP_SCREENS = 1;

    public int loaded_count = 0;
    public int[] column_height;
    public HashMap<Integer, Integer>[] pin_mark;
    public int[] bottomIndex;
    public int[] lineIndex;
    public HashMap<Integer, String> pins = new HashMap<Integer, String>();
    public HashMap<Integer, FlowItem> iviews = new HashMap<Integer, FlowItem>();
    public ArrayList<LinearLayout> mWaterfallItems = new ArrayList<LinearLayout>();

    private WaterFallOption mOption;
    private LinearLayout mContainer;
    /**
     * Set while a downLoadImageInCurrentList batch runs; cleared once the listener has counted
     * every picture.
     */
    private boolean mIsDownloading = false;

    /**
     * A Handler built without a Looper belongs to the creating thread, so checkVisibility runs on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.HANDLER_WHAT) {
                checkVisibility();
            }
        }
    };

    public WaterFallView(Context context) {
        super(context);
    }

    /**
     * Builds option.column_count empty columns of option.itemWidth inside view.
     */
    public void commitWaterFall(WaterFallOption option, WaterFallView view) {
        // Every field is set on view, not on this, and createColumns runs on view with that
        // option.
        view.mOption = option;
        view.mContainer = new LinearLayout(getContext());
        view.mContainer.setId(R.id.waterfall_container);
        view.mContainer.setOrientation(LinearLayout.HORIZONTAL);
        view.addView(view.mContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.createColumns();
    }

    /**
     * Drops every card and builds the columns again with another width and count; the screen then
     * adds all its cards again (loaded_count is back to 0).
     */
    public void reLayout(int itemWidth, int columnCount) {
        // The option object is changed in place, so anyone holding the same option sees the new
        // width and count.
        mOption.itemWidth = itemWidth;
        mOption.column_count = columnCount;
        // Recycling must come before createColumns, because resetCounters clears iviews and the
        // cards could no longer be reached afterwards.
        recycleAll();
        mContainer.removeAllViews();
        createColumns();
    }

    /**
     * Empties the columns and sets every counter back, keeping the columns.
     */
    public void resetContent() {
        recycleAll();
        for (LinearLayout column : mWaterfallItems) {
            column.removeAllViews();
        }
        resetCounters();
    }

    /**
     * Lets every card read its liked / favourite / offline state again.
     */
    public void refreshUIState() {
        for (FlowItem item : iviews.values()) {
            item.refreshUIState();
        }
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * Downloads the pictures of list typeId from fromIndex on, counting them in a notification
     * titled title; the cards show their offline flag when it is done.
     */
    public void downLoadImageInCurrentList(String title, int typeId, int fromIndex) {
        List<Picture> list = VeldelinConfig.getVeldelinData().getPictureList(typeId);
        // Nothing to fetch past the end; mIsDownloading is left as it was.
        if (fromIndex >= list.size()) {
            return;
        }
        // A copy of the tail, so later changes to the stored list do not touch the batch. Example:
        // 10 pictures with fromIndex 4 gives 6. A negative fromIndex counts as 0.
        final List<Picture> images = new ArrayList<Picture>(list.subList(Math.max(fromIndex, 0), list.size()));
        mIsDownloading = true;
        final DownloadNotification notification = new DownloadNotification(getContext(), title, typeId);
        new DownloadImageUtil().downloadImage(images, new DownloadImageUtil.DownloadCountListener() {
            @Override
            public void onTaskFinish(int success, int fail, int total, int id, boolean isOK) {
                // Failed pictures count as done too. Example: 3 ok and 1 failed of 6 shows 4 of 6.
                notification.notify(success + fail, total);
                // Compared with >= so a count that passes total still ends the batch.
                if (success + fail >= total) {
                    mIsDownloading = false;
                    // The listener may run off the UI thread; post moves the card updates onto it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUIState();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll drops the pending check and queues a new one, so the check runs only after
        // scrolling has paused that long. Before commitWaterFall the default delay is used.
        mHandler.removeMessages(Constants.HANDLER_WHAT);
        mHandler.sendEmptyMessageDelayed(Constants.HANDLER_WHAT,
                mOption != null ? mOption.message_delay : Constants.MESSAGE_DELAY);
    }

    /**
     * Recycles the cards that end KEEP_SCREENS view heights above the shown part or start as far
     * below it, and reloads the others, reading each card's place from pin_mark.
     */
    private void checkVisibility() {
        // Null until commitWaterFall has built the columns.
        if (column_height == null) {
            return;
        }
        // Example: height 800 and scrollY 2000 keep cards overlapping 1200..3600. A card ending
        // above 1200 or starting below 3600 is recycled.
        int range = getHeight() * KEEP_SCREENS;
        int top = getScrollY() - range;
        int bottom = getScrollY() + getHeight() + range;
        for (int c = 0; c < mWaterfallItems.size(); c++) {
            LinearLayout column = mWaterfallItems.get(c);
            // Capped by both limits, because the screens keep lineIndex themselves and it may not
            // match the column's children.
            for (int line = 0; line < lineIndex[c] && line < column.getChildCount(); line++) {
                Integer cardBottom = pin_mark[c].get(line);
                // The first card starts at the column top; every other card starts at the bottom
                // of the one above it.
                Integer cardTop = line == 0 ? Integer.valueOf(0) : pin_mark[c].get(line - 1);
                // A card with no recorded place is left as it is.
                if (cardBottom == null || cardTop == null) {
                    continue;
                }
                FlowItem item = (FlowItem) column.getChildAt(line);
                if (cardBottom < top || cardTop > bottom) {
                    item.recycle();
                } else {
                    item.Reload();
                }
            }
        }
    }

    private void recycleAll() {
        for (FlowItem item : iviews.values()) {
            item.recycle();
        }
    }

    /**
     * Java cannot create an array of a generic type, so the array is built raw and cast unchecked.
     */
    @SuppressWarnings("unchecked")
    private void createColumns() {
        int count = mOption.column_count;
        mWaterfallItems.clear();
        for (int i = 0; i < count; i++) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            mContainer.addView(column, new LinearLayout.LayoutParams(mOption.itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mWaterfallItems.add(column);
        }
        column_height = new int[count];
        bottomIndex = new int[count];
        lineIndex = new int[count];
        pin_mark = new HashMap[count];
        for (int i = 0; i < count; i++) {
            pin_mark[i] = new HashMap<Integer, Integer>();
        }
        resetCounters();
    }

    /**
     * Zeroes the counters but keeps the array lengths. iviews is cleared without recycling, so
     * callers recycle first.
     */
    private void resetCounters() {
        loaded_count = 0;
        for (int i = 0; i < column_height.length; i++) {
            column_height[i] = 0;
            bottomIndex[i] = 0;
            lineIndex[i] = 0;
            pin_mark[i].clear();
        }
        pins.clear();
        iviews.clear();
    }
}
