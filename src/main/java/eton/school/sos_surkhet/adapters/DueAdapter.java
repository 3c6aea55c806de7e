/*
 * Binds DueDto entries to list rows showing month, amount, amount received and status, with
 * backgrounds alternating by row. The list given to the constructor is held by reference and read
 * on each call, custom_list_dues is inflated only when no recycled row is passed in, and the four
 * text views are kept in a ViewHolder tag for reuse.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.DueDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class DueAdapter extends BaseAdapter {

    List<DueDto> dueList;
    private LayoutInflater layoutInflater;
    private Context context;

    public DueAdapter(Context context, List<DueDto> dueList) {
        this.context = context;
        this.dueList = dueList;
        // Fetching the inflater once keeps getView from looking up the system service for every
        // row.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dueList.size();
    }

    @Override
    public Object getItem(int position) {
        return dueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The parent is passed only for layout parameters; attachToRoot is false because the
            // ListView adds the returned row itself.
            convertView = layoutInflater.inflate(R.layout.custom_list_dues, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewMonth = (CustomTextView) convertView
                    .findViewById(R.id.customDueMonth);
            viewHolder.textViewAmount = (CustomTextView) convertView
                    .findViewById(R.id.customDueAmount);
            viewHolder.textViewReceived = (CustomTextView) convertView
                    .findViewById(R.id.customDueRecived);
            viewHolder.textViewStatus = (CustomTextView) convertView
                    .findViewById(R.id.customDueStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All four fields are set on every call, recycled rows included, so no value from an
        // earlier item remains.
        viewHolder.textViewMonth.setText(dueList.get(position).getMonth());
        viewHolder.textViewAmount.setText(dueList.get(position).getAmount());
        viewHolder.textViewReceived.setText(dueList.get(position).getReceived());
        viewHolder.textViewStatus.setText(dueList.get(position).getStatus());

        // The parity of the position picks the drawable: 0 gets list_row_effect_odd, 1 gets
        // list_row_effect_even, 2 gets list_row_effect_odd again, and so on.
        switch (position % 2) {
            case 0:
                convertView.setBackgroundResource(R.drawable.list_row_effect_odd);
                break;
            case 1:
                convertView.setBackgroundResource(R.drawable.list_row_effect_even);
                break;
        }

        return convertView;
    }

    private static class ViewHolder {
        CustomTextView textViewAmount, textViewMonth, textViewReceived, textViewStatus;
    }
}
