/*
 * Lists categories, one row per Type, showing its name and its total count in parentheses.
 */
package com.veldelin.image.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldelin.image.R;
import com.veldelin.image.model.Type;

import java.util.List;

public class TypeAdapter extends ArrayAdapter<Type> {
    private LayoutInflater mLayoutInflater;

    public TypeAdapter(Context context, List<Type> objects) {
        super(context, 0, objects);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            // A row is inflated without a parent only when no recycled view is given; otherwise
            // convertView is reused as is.
            convertView = mLayoutInflater.inflate(R.layout.type_list_item, null);
        }

        TextView typeNameText = (TextView)convertView.findViewById(R.id.text_type_name);
        TextView typeItemCountText = (TextView)convertView.findViewById(R.id.text_type_item_count);

        Type type = getItem(position);

        if (null != type) {
            typeNameText.setText(type.getTypeName());
            // The count uses the positional %1$d format, so a total of 12 shows as (12).
            typeItemCountText.setText(String.format("(%1$d)", type.getTotalCount()));
        }

        return convertView;
    }
}
