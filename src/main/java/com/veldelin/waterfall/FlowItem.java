/*
 * Builds one card by inflating the image_item layout into this LinearLayout, sizing it to the
 * column width, and filling its text from the Picture. Before the thumbnail load starts, init
 * sizes the FlowView to the picture's aspect ratio and measures the whole card, caching the height
 * that getItemHeight reports. Share, like, favourite and save clicks are handed to Tools helpers,
 * and the like and favourite results are kept in fields. refreshUIState re-reads like, favourite
 * and offline state after outside changes. Reload, recycle and the index setters forward to the
 * FlowView.
 */
package com.veldelin.waterfall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.veldelin.image.VeldelinConfig;
import com.veldelin.image.R;
import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Tools;
import com.veldelin.net.ImageLoader;

import java.io.File;
import java.util.HashMap;

/**
 * One waterfall card: the thumbnail in a FlowView plus share, like, favourite and save buttons and
 * the text fields. Like and favourite state are read from VeldelinConfig data.
 */
public class FlowItem extends LinearLayout implements View.OnClickListener, PlatformActionListener {
    private static final String TAG = "FlowItem";

    private static final int PADDING_DIP = 3;
    /**
     * This value is shared by every item and computed once, from the context of the first item
     * constructed.
     */
    private static int PADDING = 0;
    /**
     * Pictures at least this tall in mImage.height units show the image_400 indicator.
     */
    private static final int LONG_IMAGE_HEIGHT = 400;
    ImageView mImageView;
    private FlowView mFlowview;
    private int mRowIndex;
    private int mId;
    private int mItemWidth;
    private boolean mIsImageStored;
    private boolean mIsImageLiked;
    private View mView;
    Picture mImage;
    /**
     * Set once in init and never updated afterwards, so a later change in content size is not
     * reflected.
     */
    private int mMesureHeight;

    public FlowItem(Context context, int rowIndex, int id, int itemWidth, Picture image) {
        super(context);
        if (PADDING <= 0) {
            PADDING = Tools.dip2px(context, PADDING_DIP);
        }
        mRowIndex = rowIndex;
        mId = id;
        //item左右各自为padding留出3dp空间
        mItemWidth = itemWidth - PADDING * 2;
        mImage = image;
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only the state that can change after construction is refreshed: the favourite and like
     * icons, the count from mImage.xihuan, and the offline flag.
     */
    public void refreshUIState() {
        ImageButton favoriteBtn = (ImageButton) mView.findViewById(R.id.btn_favourite);
        ImageButton LikeBtn = (ImageButton) mView.findViewById(R.id.btn_like);
        TextView likeCount = (TextView) mView.findViewById(R.id.text_like_count);

        mIsImageStored = VeldelinConfig.getVeldelinData().isImageStored(getContext(), mImage);
        mIsImageLiked = VeldelinConfig.getVeldelinData().isImageLiked(mImage.id);
        if (mIsImageStored) {
            favoriteBtn.setImageResource(R.drawable.ico_favourite_orange);
        } else {
            favoriteBtn.setImageResource(R.drawable.ico_favourite_gray);
        }

        if (mIsImageLiked) {
            LikeBtn.setImageResource(R.drawable.ico_like_blue);
        } else {
            LikeBtn.setImageResource(R.drawable.ico_like_gray);
        }
        likeCount.setText(String.valueOf(mImage.xihuan));
        // INVISIBLE rather than GONE keeps the flag's space, so toggling it never changes the card
        // height reported by getItemHeight.
        if (mImage.isImageLoaded()) {
            mView.findViewById(R.id.image_offline_flag).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.image_offline_flag).setVisibility(View.INVISIBLE);
        }
    }

    private void init() {

        // The view is inflated without a parent, so addView gives it default LinearLayout params;
        // that is why the cast on the next line succeeds.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.image_item, null);
        addView(mView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
        params.width = mItemWidth;
        params.setMargins(PADDING, PADDING, PADDING, PADDING);
        mView.setLayoutParams(params);

        mView.findViewById(R.id.btn_share).setOnClickListener(this);
        mView.findViewById(R.id.btn_like).setOnClickListener(this);
        mView.findViewById(R.id.btn_save).setOnClickListener(this);

        ImageButton favoriteBtn = (ImageButton) mView.findViewById(R.id.btn_favourite);
        ImageButton LikeBtn = (ImageButton) mView.findViewById(R.id.btn_like);
        View longImageIndicator = mView.findViewById(R.id.image_400);

        favoriteBtn.setOnClickListener(this);
        LikeBtn.setOnClickListener(this);

        TextView title = (TextView) mView.findViewById(R.id.text_title);
        TextView author = (TextView) mView.findViewById(R.id.text_author);
        TextView commentCount = (TextView) mView.findViewById(R.id.text_time);
        TextView likeCount = (TextView) mView.findViewById(R.id.text_like_count);

        mIsImageStored = VeldelinConfig.getVeldelinData().isImageStored(getContext(), mImage);
        mIsImageLiked = VeldelinConfig.getVeldelinData().isImageLiked(mImage.id);
        if (mIsImageStored) {
            favoriteBtn.setImageResource(R.drawable.ico_favourite_orange);
        } else {
            favoriteBtn.setImageResource(R.drawable.ico_favourite_gray);
        }

        if (mIsImageLiked) {
            LikeBtn.setImageResource(R.drawable.ico_like_blue);
        } else {
            LikeBtn.setImageResource(R.drawable.ico_like_gray);
        }
        title.setText(mImage.biaoti);
        author.setText(mImage.zuozhe);
        likeCount.setText(String.valueOf(mImage.xihuan));
        commentCount.setText("" + mImage.pinglun);

        mFlowview = (FlowView) mView.findViewById(R.id.flow_view);
        mFlowview.setPadding(0, 0, 0, 0);
        mFlowview.setRowIndex(mRowIndex);
        mFlowview.setIndexID(mId);
        mFlowview.setFileName(mImage.imageThumbnailUrl);
        mFlowview.setItemWidth(mItemWidth);

        // GONE removes the indicator's space, so long pictures are measured taller than others
        // with the same image height.
        longImageIndicator.setVisibility(mImage.height >= LONG_IMAGE_HEIGHT ? View.VISIBLE : View.GONE);

        // The height keeps the picture's aspect ratio with integer truncation; a 600x900 picture
        // at width 228 gives 228*900/600 = 342, and a width of 0 throws ArithmeticException.
        int layoutHeight = mImage.height * mFlowview.getItemWidth() / mImage.width;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                mFlowview.getItemWidth(), layoutHeight);
        mFlowview.setLayoutParams(lp);

        // The width is exact and the height spec is 0, which is UNSPECIFIED, so the card measures
        // to its natural height; this must run after the FlowView params are set so the image
        // height is counted.
        int wspec = MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY);
        mView.measure(wspec, 0);
        mMesureHeight = mView.getMeasuredHeight();

        if (mImage.isImageLoaded()) {
            mView.findViewById(R.id.image_offline_flag).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.image_offline_flag).setVisibility(View.INVISIBLE);
        }

        // Unlike the offline flag, the GIF badge uses GONE, so it is settled before measuring and
        // does not change later.
        mView.findViewById(R.id.image_gif).setVisibility(mImage.isGif() ? View.VISIBLE : View.GONE);

        //only load image after update all UI state
        loadImage();

    }

    void loadImage() {
        mFlowview.LoadImage(mImage.id, mImage.imageThumbnailUrl);
    }

    /**
     * Returns the height measured in init, not the current on-screen height.
     */
    public int getItemHeight() {
        return mMesureHeight;
    }

    public String getFileName() {
        return mFlowview.getFileName();
    }

    public void setColumnIndex(int colIndex) {
        mFlowview.setColumnIndex(colIndex);
    }

    public void setRowIndex(int rowIndex) {
        mFlowview.setRowIndex(rowIndex);
    }

    /**
     * After the FlowView reloads, the offline flag is re-synced to match whatever isImageLoaded
     * now reports.
     */
    public void Reload() {
        mFlowview.Reload();

        if (mImage.isImageLoaded()) {
            mView.findViewById(R.id.image_offline_flag).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.image_offline_flag).setVisibility(View.INVISIBLE);
        }
    }

    public FlowView getFlowView() {
        return mFlowview;
    }

    public void recycle() {
        mFlowview.recycle();
    }

    /**
     * Clicks on any other view reach the default case and are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_share:
                //share the picture
                Tools.sharePicture(getContext(), mImage, true);
                break;
            case R.id.btn_like:
                //like the picture
                likeImage();
                break;
            case R.id.btn_favourite:
                //favorite the picture
                favoriteImage();
                break;
            case R.id.btn_save: {
                Tools.saveImage(getContext(), mImage);
            }
            break;
            default:
                break;
        }
    }

    private void favoriteImage() {
        ImageButton favoriteBtn = (ImageButton) mView.findViewById(R.id.btn_favourite);
        mIsImageStored = Tools.doFavouriteImage(getContext(), favoriteBtn, mImage);
    }

    /**
     * The count is read back from mImage after the Tools call, so any change doLikeImage makes to
     * the picture becomes visible.
     */
    private void likeImage() {
        ImageButton button = (ImageButton) mView.findViewById(R.id.btn_like);
        mIsImageLiked = Tools.doLikeImage(getContext(), button, mImage);

        TextView textLikeCount = (TextView) mView.findViewById(R.id.text_like_count);
        textLikeCount.setText(String.valueOf(mImage.xihuan));
    }

    /**
     * Copies the cached full-size file, not the thumbnail, into the store path under the picture's
     * image name. Returns true only when the copy succeeds, and shows a toast in every branch.
     */
    private boolean saveImage() {
        File saveFile;
        boolean result = false;
        File file = ImageLoader.getCacheFile(mImage.imageUrl);
        if (file == null) {
            Toast.makeText(getContext(), R.string.image_not_download, Toast.LENGTH_SHORT).show();
        } else if (Tools.checkSDCard()) {
            String mStoreLocation = ImageLoader.getStorePath() + mImage.getImageName();
            saveFile = new File(mStoreLocation);
            final File parent = saveFile.getParentFile();
            // Missing directories are created before the copy, so a first save into a new folder
            // does not fail.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            result = Tools.copyFile(file.getAbsolutePath(), saveFile.getAbsolutePath());
            if (result) {
                Uri uri = Uri.fromFile(saveFile);
                // The media scanner broadcast asks the system to index the new file so galleries
                // can list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                getContext().sendBroadcast(intent);
                Toast.makeText(getContext(),
                        getContext().getString(R.string.image_save_success) +
                                mStoreLocation, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getContext(), R.string.image_save_failed, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getContext(), R.string.insert_sd_card, Toast.LENGTH_LONG).show();
        }

        return result;
    }

    /**
     * Of the share callbacks, only onError does anything, printing the stack trace; cancel and
     * completion are ignored.
     */
    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();

    }
}
