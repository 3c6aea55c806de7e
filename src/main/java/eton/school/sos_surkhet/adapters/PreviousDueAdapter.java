/*
 * Lists PreviousDue records, one row each, showing the value from getDue() in a single text view.
 * Rows are recycled through a ViewHolder kept in the view tag. Backgrounds alternate by index
 * parity in the same way as the other list adapters here.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.PreviousDue;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class PreviousDueAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private static class ViewHolder {
        CustomTextView textViewDue;
    }

    List<PreviousDue> previousDues;

    public PreviousDueAdapter(Context context, List<PreviousDue> previousDues) {

        this.context = context;
        this.previousDues = previousDues;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return previousDues.size();
    }

    @Override
    public Object getItem(int position) {
        return previousDues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Only a new row is inflated and searched for dueBill; a recycled row reuses the holder
        // cached in its tag.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_prev_due, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.textViewDue = (CustomTextView) convertView.findViewById(R.id.dueBill);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        PreviousDue previousDue = previousDues.get(position);

        // The due value is passed to setText without formatting.
        viewHolder.textViewDue.setText(previousDue.getDue());

        // Position 0 gets list_row_effect_odd, position 1 gets list_row_effect_even, and so on.
        // The background is reset on each call so a recycled row takes the shade of its new
        // position.
        int i = position % 2;
        if (i == 0) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_odd);

        } else if (i == 1) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_even);

        }

        return convertView;
    }
}
