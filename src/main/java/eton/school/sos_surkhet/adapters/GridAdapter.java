/*
 * Feeds a grid of tiles, each showing an image resource and a label over a background drawable
 * chosen by tile position. The two arrays passed to the constructor are read by the same position.
 * Each tile view is inflated once and then reused through a ViewHolder kept in its tag.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

public class GridAdapter extends BaseAdapter {
    private Context context;
    private int[] images;
    /**
     * Labels are matched to images by index, so this array needs at least as many entries as
     * images.
     */
    private String[] names;
    private LayoutInflater layoutInflater;

    public GridAdapter(Context context, int[] images, String[] names) {
        this.context = context;
        this.images = images;
        this.names = names;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty image array still reports one tile rather than zero; otherwise there is one
        // tile per image, e.g. 13 images give 13 tiles.
        return (images.length != 0) ? images.length : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the tile's drawable resource id, boxed as an Integer.
        return images[position];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is nothing to recycle, so the layout is inflated and its child
        // views are looked up once and cached in the tag; reused views skip both steps.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.custom_grid, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewName = (CustomTextView) view.findViewById(R.id.textViewGrid);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewGrid);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textViewName.setText(names[position]);
        viewHolder.imageView.setImageResource(images[position]);
        // Backgrounds are fixed by position and several repeat: 0 and 9 share one, as do 1 and 8,
        // 2 and 10, 4 and 12, and 5 and 11; positions past 12 set none.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.custom_notification_payment);
        } else if (position == 1) {
            view.setBackgroundResource(R.drawable.custom_calendar_library);
        } else if (position == 2) {
            view.setBackgroundResource(R.drawable.custom_routine_message);
        } else if (position == 3) {
            view.setBackgroundResource(R.drawable.custom_vehicle);
        } else if (position == 4) {
            view.setBackgroundResource(R.drawable.custom_exam);
        } else if (position == 5) {
            view.setBackgroundResource(R.drawable.custom_assignment);
        } else if (position == 6) {
            view.setBackgroundResource(R.drawable.custom_attendance);
        } else if (position == 7) {
            view.setBackgroundResource(R.drawable.custom_result);
        } else if (position == 8) {
            view.setBackgroundResource(R.drawable.custom_calendar_library);
        } else if (position == 9) {
            view.setBackgroundResource(R.drawable.custom_notification_payment);
        } else if (position == 10) {
            view.setBackgroundResource(R.drawable.custom_routine_message);
        } else if (position == 11) {
            view.setBackgroundResource(R.drawable.custom_assignment);
        } else if (position == 12) {
            view.setBackgroundResource(R.drawable.custom_exam);
        }

        return view;
    }


    /**
     * Caches the tile's child views so rebinding does not call findViewById again.
     */
    private static class ViewHolder {
        ImageView imageView;
        CustomTextView textViewName;
    }
}
