/*
 * Supplies rows for a photo-choice menu list, inflating the item_dialog layout and filling each
 * row's text and icon by position; a recycled row's child views are reused through a ViewHolder
 * stored as the view's tag.
 */
package com.quadaren.hotmale.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadaren.hotmale.R;

public class PhotoChoiceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int menuType;

    /**
     * Constructs the photo choice menu adapter. A menu type of 0 shows
     * only the two photo entries.
     */
    public PhotoChoiceAdapter(Context context, int menuType) {
        inflater = LayoutInflater.from(context);
        this.menuType = menuType;
    }

    @Override
    public int getCount() {
        // A menuType of 0 gives two rows; any other value gives six.
        return (menuType == 0) ? 2 : 6;
    }

    @Override
    public Object getItem(int i) {
        // The item and its id are both just the position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Child views are inflated and looked up only for a new row; a recycled row brings its
        // holder in the tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_dialog, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) v.findViewById(R.id.text_view);
            holder.icon = (ImageView) v.findViewById(R.id.image_view);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();

        }
        Context context = parent.getContext();
        // Position 0 is take-photo with the camera icon, and position 1 is pick-from-gallery with
        // the gallery icon.
        switch (position) {
            case 0:
                holder.text.setText(context.getString(R.string.btn_take_photo));
                holder.icon.setImageResource(R.drawable.ic_stock_camera);
                break;
            case 1:
                holder.text.setText(context.getString(R.string.btn_get_photo));
                holder.icon.setImageResource(R.drawable.ic_stock_gallery);
                break;
        }
        return v;
    }

    static class ViewHolder {

        TextView text;
        ImageView icon;
    }
}
