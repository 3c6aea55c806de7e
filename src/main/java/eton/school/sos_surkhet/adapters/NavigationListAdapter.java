/*
 * Fills a navigation list from two parallel arrays, giving each row a label from types and an icon
 * resource from images at the same index. getCount uses the label array's length, so images must
 * hold at least as many entries or getView will index past its end.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eton.school.sos_surkhet.R;

public class NavigationListAdapter extends BaseAdapter {

    Context context;
    String[] types;
    int images[];


    /**
     * Both arrays are stored by reference, so later changes to them show on the next redraw.
     */
    public NavigationListAdapter(Context context, String[] types, int images[]) {

        this.context = context;
        this.types = types;
        this.images = images;
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only new rows are inflated. Because there is no view holder, both child views are looked
        // up again on every call, recycled rows included.
        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.custom_nav_list, parent, false);

        }

        TextView type = (TextView) convertView.findViewById(R.id.textViewNavigation);
        ImageView img = (ImageView) convertView.findViewById(R.id.imageViewNavigation);
        type.setText(types[position]);
        img.setImageResource(images[position]);
        return convertView;
    }
}
