/*
 * Shows an exam routine as ListView rows, one per ExamDetailDto, with subject, date and time. The
 * caller's list is read directly on each call. Recycled rows are rebound through a ViewHolder tag,
 * and each row's background alternates by position.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.ExamDetailDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {

    private Context context;
    List<ExamDetailDto> examList;
    private LayoutInflater layoutInflater;

    public ExamListAdapter(Context context, List<ExamDetailDto> examList) {
        this.context = context;
        this.examList = examList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list gives a count of 0, so the ListView asks getView for no rows.
        return examList.size();
    }

    @Override
    public Object getItem(int position) {
        return examList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflation happens only when no recycled row is supplied; the three lookups are then
            // cached so that later binds skip findViewById.
            convertView = layoutInflater.inflate(R.layout.custom_exam_routine, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewRowExamSubject = (CustomTextView) convertView
                    .findViewById(R.id.textViewCustomExamSubject);
            viewHolder.textViewRowExamDay = (CustomTextView) convertView
                    .findViewById(R.id.textViewCustomExamDay);
            viewHolder.textViewRowExamTime = (CustomTextView) convertView
                    .findViewById(R.id.textViewCustomExamTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ExamDetailDto examDetailDto = examList.get(position);
        viewHolder.textViewRowExamSubject.setText(examDetailDto.getSubject());
        // The view named for the day receives the DTO's date.
        viewHolder.textViewRowExamDay.setText(examDetailDto.getDate());
        viewHolder.textViewRowExamTime.setText(examDetailDto.getTime());

        // Resetting the background on each call matters because a recycled row may come from a
        // position of the other parity; a row first used at 2 and reused at 5 switches from
        // list_row_effect_odd to list_row_effect_even.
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
        CustomTextView textViewRowExamSubject, textViewRowExamDay, textViewRowExamTime;
    }
}
