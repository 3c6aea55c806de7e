package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.AssignmentDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.ArrayList;

/**
 * Binds each AssignmentDto to a custom_list_assignment row showing number, file, subject and
 * upload date. getItem gives the AssignmentDto, which Assignment opens on a tap.
 */
public class AssignmentListAdapter extends BaseAdapter {

    private Context context;
    ArrayList<AssignmentDto> assignmentList;
    private LayoutInflater layoutInflater;

    public AssignmentListAdapter(Context context, ArrayList<AssignmentDto> assignmentList) {
        this.context = context;
        this.assignmentList = assignmentList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return assignmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return assignmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_list_assignment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewNumber = (CustomTextView) convertView.findViewById(R.id.textViewNumberAssignment);
            viewHolder.textViewFile = (CustomTextView) convertView.findViewById(R.id.textViewFileAssignment);
            viewHolder.textViewSubject = (CustomTextView) convertView.findViewById(R.id.textViewSubjectAssignment);
            viewHolder.textViewDate = (CustomTextView) convertView.findViewById(R.id.textViewDateAssignment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AssignmentDto assignmentDto = assignmentList.get(position);
        viewHolder.textViewNumber.setText(Integer.toString(assignmentDto.getNumber()) + ".");
        viewHolder.textViewFile.setText(assignmentDto.getFile());
        viewHolder.textViewSubject.setText(assignmentDto.getSubject());
        viewHolder.textViewDate.setText(assignmentDto.getUploadDate());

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
        CustomTextView textViewNumber, textViewFile, textViewSubject, textViewDate;
    }
}
