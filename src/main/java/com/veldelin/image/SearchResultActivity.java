/*
 * Shows the pictures whose biaoti contains a search keyword, laid out in a multi-column waterfall.
 * onCreate reads the keyword from the intent, sizes the columns, builds the waterfall and starts a
 * background scan over every list in the shared picture data. The scan posts its matches through
 * mHandler, which appends them to mImageList on the main thread and places the new pictures in the
 * waterfall, or shows a toast and closes when nothing matched. Orientation changes recompute
 * column width and count and re-add the items, and tapping a picture opens ViewImagePage at its
 * position in mImageList.
 */
package com.veldelin.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.image.model.Picture;
import com.veldelin.image.util.Logs;
import com.veldelin.image.util.Tools;
import com.veldelin.image.view.pull.PullToRefreshBase;
import com.veldelin.image.view.pull.PullToRefreshWaterFallView;
import com.veldelin.waterfall.FlowItem;
import com.veldelin.waterfall.FlowView;
import com.veldelin.waterfall.WaterFallOption;
import com.veldelin.waterfall.WaterFallView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener{

    private static final String TAG = "SearchResultActivity";
    public static final String EXTRA_KEYWORD = "extra_keyword";
    
    private PullToRefreshWaterFallView mPullWaterfallScroll;
    private WaterFallView mWaterfallScroll;
    
    private String mKeyword;
    private List<Picture> mImageList = new ArrayList<Picture>();
    /**
     * Both values are recomputed from the screen width by computeWaterfallParam before the
     * waterfall is built or re-laid out.
     */
    private int item_width = 0;
    private int column_count = 2;
    
    private ProgressDialog mDialog;
    protected static final int STATE_SUCCESS = 0, STATE_FAILED = 1;
    protected static final int MSG_DATA_LOADED = 1000;

    /**
     * Last orientation seen; onResume compares it with the current one to catch a change made
     * while the activity was not in front.
     */
    private int mOritation;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case MSG_DATA_LOADED:
                dismissDialog();
                // The search collects its matches on a background thread and hands them over
                // here, so the list is only touched on the main thread.
                mImageList.addAll((List<Picture>) msg.obj);
                // An empty result shows a toast and closes the activity, so the user never sees an
                // empty waterfall.
                if(mImageList.size() > 0){
                    AddItemToContainer();
                } else {
                    Toast.makeText(SearchResultActivity.this, getString(R.string.search_result_null), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        setContentView(R.layout.favorite_tab);
        
        mOritation = Tools.getOrientationBySize(this);
        
        // Column width and count must be set before initLayout, because the WaterFallOption built
        // there takes them; loading comes last so the waterfall exists when results arrive.
        computeWaterfallParam();
        initLayout();
        loadData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        int oritation = Tools.getOrientationBySize(this);
        if(oritation != mOritation){
            relayoutImages();
            
            mOritation = oritation;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        mOritation = newConfig.orientation;
        relayoutImages();
    }
    
    private void relayoutImages(){
        computeWaterfallParam();
        mWaterfallScroll.reLayout(item_width, column_count);
        AddItemToContainer();
    }
    
    private void computeWaterfallParam() {
    	Display display = getWindowManager().getDefaultDisplay();
    	int width = display.getWidth();
    	// For example, a 1080-pixel width that is not above mPadScreenWidth, with mMinWidth of
    	// 300, gives 3 columns of 360 pixels each.
    	column_count = width / (width > VeldelinApplication.mPadScreenWidth ? VeldelinApplication.mMinWidthPad : VeldelinApplication.mMinWidth);
    	item_width = width / column_count;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the progress dialog from staying up while the activity is stopped.
        dismissDialog();
    }
    
    private void dismissDialog(){
        if(mDialog != null && mDialog.isShowing()) {
        	mDialog.dismiss();
        }
    }
    
    private void loadData() {
        // With no keyword, no dialog is shown and no scan runs, so the page stays empty.
        if(!TextUtils.isEmpty(mKeyword)){
            mDialog = new ProgressDialog(this);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            
            // Matching ignores case and surrounding spaces, while the title shows the keyword as
            // received.
            final String keyword = mKeyword.toLowerCase().trim();
            Thread loadThread = new Thread(){
                
                @Override
                public void run() {
                    List<Picture> found = new ArrayList<Picture>();
                    for(List<Picture> list : VeldelinConfig.getVeldelinData().getPictureList().values()){
                        for(Picture image : list){
                            // A picture held in more than one list is added only once, as decided
                            // by its contains check.
                            if(image.biaoti.toLowerCase().contains(keyword) && !found.contains(image)){
                                found.add(image);
                            }
                        }
                    }
                    // Passes the matches to the main thread, where mHandler appends them to
                    // mImageList.
                    mHandler.obtainMessage(MSG_DATA_LOADED, found).sendToTarget();
                }
                
            };
            loadThread.start();
        }
    }
    
    private void initLayout() {
        View backBtn = findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        
        TextView titleText = (TextView) findViewById(R.id.text_layout_title);
        titleText.setText(String.format(getString(R.string.search_result), mKeyword));
        
    	mPullWaterfallScroll = (PullToRefreshWaterFallView) findViewById(R.id.waterfall_scroll);
        // Pull-to-refresh is turned off, so onRefresh only ends the refresh state.
        mPullWaterfallScroll.setPullToRefreshEnabled(false);
        
        mWaterfallScroll = mPullWaterfallScroll.getRefreshableView();
        WaterFallOption fallOption = new WaterFallOption(item_width, column_count);
        mWaterfallScroll.commitWaterFall(fallOption, mWaterfallScroll);
    	
    }
    
    private void AddItemToContainer() {
        int imagecount = mImageList.size();
        if(imagecount > 0){
            // The waterfall's current content is reset before any items are placed.
            mWaterfallScroll.resetContent();
        }
        
        // Starts at the waterfall's loaded_count and increments it before each AddImage, so ids
        // start at 1; with 2 columns the fifth item gets row ceil(5 / 2) = 3.
        for (int i = mWaterfallScroll.loaded_count; i < imagecount; i++) {
            mWaterfallScroll.loaded_count++;
            AddImage(mImageList.get(i), (int) Math.ceil((double) mWaterfallScroll.loaded_count / column_count), mWaterfallScroll.loaded_count);
        }
        mWaterfallScroll.requestLayout();
    }
    
    private void AddImage(Picture picture, int rowIndex, int id){
    	Logs.d(TAG, "Add Imagem, row = " + rowIndex + "; id = " + id);
    	FlowItem item = new FlowItem(this, rowIndex, id, item_width, picture);
    	item.getFlowView().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Item ids start at 1, so subtracting 1 gives the picture's position in
				// mImageList.
				int position = ((FlowView)v).getIndexID() - 1;
				ViewImagePage.viewPictures(SearchResultActivity.this, mImageList, position);
			}
			
		});
    	
    	// The target column is the one FlowView.GetMinIndex returns from the current column
    	// heights.
    	int column = FlowView.GetMinIndex(mWaterfallScroll.column_height);
    	item.setColumnIndex(column);
    	mWaterfallScroll.mWaterfallItems.get(column).addView(item);
    	// The column height grows before the pin mark is stored, so the mark records the column's
    	// bottom after this item.
    	mWaterfallScroll.column_height[column] += item.getItemHeight();
    	mWaterfallScroll.pin_mark[column].put(mWaterfallScroll.lineIndex[column], mWaterfallScroll.column_height[column]);
    	mWaterfallScroll.bottomIndex[column] = mWaterfallScroll.lineIndex[column];
    	mWaterfallScroll.pins.put(id, item.getFileName());
    	mWaterfallScroll.iviews.put(id, item);
    	// Advanced last, so this item was recorded under the column's line index from before the
    	// increment.
    	mWaterfallScroll.lineIndex[column]++;
	}

    @Override
    public void onRefresh(int pos) {
        // Completes at once, since there is nothing to reload for a search.
        mPullWaterfallScroll.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_back:
            finish();
            break;
        }
    }
}
