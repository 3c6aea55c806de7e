package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.AttendanceDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.ArrayList;

/**
 * Binds each AttendanceDto to a custom_list_attendance row showing number, date and status
 * ("p", "a" and "l" shown as Present, Absent and Late).
 */
public class AttendanceListAdapter extends BaseAdapter {

    private Context context;
    ArrayList<AttendanceDto> attendanceList;
    private LayoutInflater layoutInflater;

    public AttendanceListAdapter(Context context, ArrayList<AttendanceDto> attendanceList) {
        this.context = context;
        this.attendanceList = attendanceList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attendanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return attendanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_list_attendance, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewNumber = (CustomTextView) convertView.findViewById(R.id.textViewNumberAttendance);
            viewHolder.textViewDate = (CustomTextView) convertView.findViewById(R.id.textViewDateAttendance);
            viewHolder.textViewStatus = (CustomTextView) convertView.findViewById(R.id.textViewStatusAttendance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AttendanceDto attendanceDto = attendanceList.get(position);
        viewHolder.textViewNumber.setText(Integer.toString(attendanceDto.getNumber()) + ".");
        viewHolder.textViewDate.setText(attendanceDto.getDate());
        String status = attendanceDto.getStatus();
        switch (status) {
            case "p":
                status = "Present";
                break;
            case "a":
                status = "Absent";
                break;
            case "l":
                status = "Late";
                break;
        }
        viewHolder.textViewStatus.setText(status);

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
        CustomTextView textViewNumber, textViewDate, textViewStatus;
    }
}
