/*
 * Supplies the cells of GridViewFragment's grid, and each cell pairs the label
 * mobileValues[position] with the drawable mThumbIds[position]. The cell count comes from the
 * image array, so the label array must be at least as long, or getView throws
 * ArrayIndexOutOfBoundsException.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    private final String[] mobileValues;
    private int[] mThumbIds;

    public ImageAdapter(Context context, String[] mobileValues, int[] mThumbIds) {
        this.context = context;
        this.mobileValues = mobileValues;
        this.mThumbIds = mThumbIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new cell is inflated only when there is no recycled convertView. Label and image are
        // set for this position either way.
        if (convertView == null) {
            final View mView = new View(this.context);
            mView.setPadding(0, 0, 0, 0);


            convertView = inflater.inflate(R.layout.mobile, null);
        }
        // set value into textview
        TextView textView = (TextView) convertView
                .findViewById(R.id.grid_item_label);
        textView.setText(mobileValues[position]);

        // A smaller text style is applied only when NetworkUtil.SCREEN_SIZE equals 800.
        if(NetworkUtil.SCREEN_SIZE==800){
            textView.setTextAppearance(context, R.style.mobile_text_size);
        }

        // set image for this position
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.grid_item_image);

        String mobile = mobileValues[position];


        // The image is set again on every call, because a recycled convertView still shows its
        // previous position's icon.
        imageView.setImageResource(mThumbIds[position]);

        return convertView;
    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Grid cells carry no data object and all share id 0; callers get position from click
        // events instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
