/*
 * Fills a grid with share targets, each a Platform or a CustomShare, showing an icon and a display
 * name per cell. The icon is looked up by a resource name built from the target's own name, and
 * the label comes from Tools.getWeiboName.
 */
package com.veldelin.image.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.CustomShare;

import com.veldelin.image.R;
import com.veldelin.image.util.Tools;

import java.util.List;

public class ShareGridAdapter extends ArrayAdapter<Object> {
    private LayoutInflater mLayoutInflater;

    public ShareGridAdapter(Context context, List<Object> data) {
        super(context, 0, data);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object weibo = getItem(position);
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.share_grid_item, parent, false);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.image_logo);
        TextView weiboName = (TextView) convertView.findViewById(R.id.text_weibo_name);

        icon.setImageResource(getIcon(weibo));
        weiboName.setText(Tools.getWeiboName(getContext(), weibo));

        return convertView;
    }

    /**
     * Builds the drawable name as logo_ plus the lowercased target name, so a target named Demo
     * maps to logo_demo, and resolves it with getIdentifier in this app's package. Returns 0 for
     * null, for any other object type, and when no drawable has that name.
     */
    private int getIcon(Object weibo) {
        int iconID = 0;
        if (null != weibo) {
            String weiboName = null;
            if (weibo instanceof Platform) {
                weiboName = ((Platform) weibo).getName();
            } else if (weibo instanceof CustomShare) {
                weiboName = ((CustomShare) weibo).getName();
            }

            if (null != weiboName) {
                weiboName = "logo_" + weiboName.toLowerCase();
                iconID = getContext().getResources().getIdentifier(weiboName, "drawable", getContext().getPackageName());
            }
        }

        return iconID;
    }
}
