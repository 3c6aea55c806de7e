package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.ConverstaionDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.ArrayList;

/**
 * Binds the teachers of a class to custom_class_teacher_list rows showing each name. getItem
 * gives the ConverstaionDto, whose teacher id MessageHistory opens on a tap.
 */
public class ClassTeacherListAdapter extends BaseAdapter {

    private Context context;
    ArrayList<ConverstaionDto> teacherList;
    private LayoutInflater layoutInflater;

    public ClassTeacherListAdapter(Context context, ArrayList<ConverstaionDto> teacherList) {
        this.context = context;
        this.teacherList = teacherList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return teacherList.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_class_teacher_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewTeacherName = (CustomTextView) convertView.findViewById(R.id.textViewClassTeacherName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textViewTeacherName.setText(teacherList.get(position).getEmployeeName());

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
        CustomTextView textViewTeacherName;
    }
}
