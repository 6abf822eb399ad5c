package com.veldelin.waterfall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veldelin.net.ImageLoader;

/**
 * The thumbnail of a waterfall card (id flow_view in layout image_item). The picture comes through
 * ImageLoader's download service, which never hands out a file still being written; recycle drops
 * it and Reload loads it again.
 */
public class FlowView extends ImageView {

    private int mRowIndex;
    private int mColumnIndex;
    private int mIndexID;
    private String mFileName;
    private int mItemWidth;
    private int mImageId;
    private String mImageUrl;
    /**
     * True from recycle until the next LoadImage. Reload acts only while it is set, and the
     * callback drops a picture that arrives during that time.
     */
    private boolean mRecycled = false;

    private final ImageLoader.ImageCallback mCallback = new ImageLoader.ImageCallback() {
        @Override
        public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
            // The loader passes back the view given to loadDrawable; mCallback is only ever given
            // with this, so the cast holds.
            FlowView view = (FlowView) imageView;
            // The card may have been recycled, or shown another picture, while it loaded.
            if (!view.mRecycled && imageUrl.equals(view.mImageUrl)) {
                view.setImageDrawable(imageDrawable);
            }
        }

        @Override
        public void imageLoading(int fileId, ImageView imageView, String imageUrl, int progress) {
        }
    };

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowIndex(int rowIndex) {
        mRowIndex = rowIndex;
    }

    public void setColumnIndex(int columnIndex) {
        mColumnIndex = columnIndex;
    }

    public void setIndexID(int indexID) {
        mIndexID = indexID;
    }

    public int getIndexID() {
        return mIndexID;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    /**
     * Shows picture id's thumbnail at url, at once when it is in memory, else when it is loaded.
     */
    public void LoadImage(int id, String url) {
        mImageId = id;
        mImageUrl = url;
        // Cleared before the load starts, so the callback accepts a picture that arrives during or
        // after loadDrawable.
        mRecycled = false;
        // The thumbnail task takes -id: the download service's listeners (DownloadImageUtil, the
        // picture page) know a picture's own download by its id alone.
        Drawable drawable = ImageLoader.loadDrawable(-id, url, this, mCallback);
        // Null means the picture is not in memory yet; mCallback shows it once loaded.
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }

    /**
     * Loads the picture again after recycle; does nothing while it is still shown.
     */
    public void Reload() {
        if (mRecycled) {
            LoadImage(mImageId, mImageUrl);
        }
    }

    /**
     * Lets the picture go (the loader's memory cache keeps only a soft reference to it).
     */
    public void recycle() {
        mRecycled = true;
        setImageDrawable(null);
    }

    /**
     * Index of the lowest value (the shortest column); the first one when several are equal.
     */
    public static int GetMinIndex(int[] array) {
        // Example: {300, 120, 120} gives 1. An empty array gives 0 even though it has no element
        // 0.
        int index = 0;
        for (int i = 1; i < array.length; i++) {
            if (array[i] < array[index]) {
                index = i;
            }
        }
        return index;
    }
}
