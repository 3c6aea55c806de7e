/*
 * Lists AssignmentDto entries in a ListView, one row per item with a numbered label, the file text
 * and the upload date. getView inflates a row only when the ListView offers none to recycle,
 * caches the three text views in a ViewHolder tag, and refills them from the list on every call.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.AssignmentDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {

    private Context context;
    List<AssignmentDto> assignmentList;
    private LayoutInflater layoutInflater;

    public DownloadAdapter(Context context, List<AssignmentDto> assignmentList) {
        this.context = context;
        this.assignmentList = assignmentList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the current list size on each call; an empty list shows no rows.
        return assignmentList.size();
    }

    @Override
    public Object getItem(int i) {
        return assignmentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Every row this adapter returns carries a ViewHolder tag, so the cast in the else
            // branch holds as long as convertView comes only from this adapter.
            convertView = layoutInflater.inflate(R.layout.custom_list_downloads, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewNumber = (CustomTextView)convertView
                    .findViewById(R.id.textViewNumberCustom);
            viewHolder.textViewFile = (CustomTextView) convertView
                    .findViewById(R.id.textViewFileCustom);
            viewHolder.textViewDate = (CustomTextView) convertView
                    .findViewById(R.id.textViewDateCustom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AssignmentDto assignmentDto = assignmentList.get(position);
        // The number becomes text with a trailing dot, e.g. 7 shows as "7."; it comes from the
        // DTO, not from the row position.
        viewHolder.textViewNumber.setText(Integer.toString(assignmentDto.getNumber()) +".");
        viewHolder.textViewFile.setText(assignmentDto.getFile());
        viewHolder.textViewDate.setText(assignmentDto.getUploadDate());

        // Backgrounds alternate by position parity and are reset on each call so that a recycled
        // row matches its new position.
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
        CustomTextView textViewNumber, textViewFile, textViewDate;
    }
}
