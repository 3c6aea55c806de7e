/*
 * Lists fees, one row per FeesDto, using the custom_list_attendance layout and its
 * attendance-named views to show a numbered entry, the fee title and the fee amount. Rows are
 * recycled through a ViewHolder in the view tag, refilled from the caller's list on each getView
 * call, and striped by position.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.FeesDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class FeesAdapter extends BaseAdapter {

    private Context context;
    List<FeesDto> feesList;
    private LayoutInflater layoutInflater;

    public FeesAdapter(Context context, List<FeesDto> feesList) {
        this.context = context;
        this.feesList = feesList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return feesList.size();
    }

    @Override
    public Object getItem(int position) {
        return feesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so there are no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row layout is custom_list_attendance: its date view receives the fee title and
            // its status view the fee amount, so changing that layout changes these rows.
            convertView = layoutInflater.inflate(R.layout.custom_list_attendance, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewRowAttendanceListNumber = (CustomTextView) convertView
                    .findViewById(R.id.textViewNumberAttendance);
            viewHolder.textViewRowAttendanceListDate = (CustomTextView) convertView
                    .findViewById(R.id.textViewDateAttendance);
            viewHolder.textViewRowAttendanceListStatus = (CustomTextView) convertView
                    .findViewById(R.id.textViewStatusAttendance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FeesDto feesDto = feesList.get(position);
        // The DTO's number gets a trailing dot, e.g. 3 shows as "3."; the row position plays no
        // part in it.
        viewHolder.textViewRowAttendanceListNumber.setText(Integer.toString(feesDto.getNumber())+ ".");
        viewHolder.textViewRowAttendanceListDate.setText(feesDto.getFeeTitle());
        viewHolder.textViewRowAttendanceListStatus.setText(feesDto.getFeeAmount());

        // Parity selects the drawable: even positions use list_row_effect_odd and odd positions
        // use list_row_effect_even. It is reset on every call because rows are recycled.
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
        CustomTextView textViewRowAttendanceListDate, textViewRowAttendanceListStatus,
                textViewRowAttendanceListNumber;
    }
}
