/*
 * Feeds a ListView with one row per DailyRoutineDto, showing the subject, teacher and start time
 * on alternating backgrounds. The list is kept by reference and read on every getCount, getItem
 * and getView call, so a caller that changes it must then call notifyDataSetChanged. Rows are
 * recycled through a ViewHolder kept in each row's tag, so each view is looked up only once.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.DailyRoutineDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class DailyRoutineAdapter extends BaseAdapter {

    private Context context;
    List<DailyRoutineDto> listDailyRoutine;
    private LayoutInflater layoutInflater;

    public DailyRoutineAdapter(Context context, List<DailyRoutineDto> listDailyRoutine) {
        this.context = context;
        this.listDailyRoutine = listDailyRoutine;
        // The inflater is fetched once here so that getView does not look up the system service
        // for every row.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Both branches return the list size, so an empty list yields 0 and no rows are drawn.
        if (listDailyRoutine.size() != 0) {
            return listDailyRoutine.size();
        } else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return listDailyRoutine.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row, the layout is inflated with attachToRoot false because the
        // ListView attaches rows itself, and the three views are found once and cached in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_daily_routine, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewSubject = (CustomTextView) convertView
                    .findViewById(R.id.textViewSubjectDailyRoutine);
            viewHolder.textViewTeacher = (CustomTextView) convertView
                    .findViewById(R.id.textViewTeacherDailyRoutine);
            viewHolder.textViewDuration = (CustomTextView) convertView
                    .findViewById(R.id.textViewDurationDailyRoutine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DailyRoutineDto dailyRoutineDto = listDailyRoutine.get(position);
        viewHolder.textViewSubject.setText(dailyRoutineDto.getSubject());
        viewHolder.textViewTeacher.setText(dailyRoutineDto.getTeacher());
        // The duration view shows only the DTO's start time.
        viewHolder.textViewDuration.setText(dailyRoutineDto.getStartTime());

        // Positions 0, 2, 4 get list_row_effect_odd and 1, 3, 5 get list_row_effect_even; for
        // example row 3 gives 3 % 2 = 1. Setting it on every call keeps a recycled row from
        // carrying its old background.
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
        CustomTextView textViewSubject, textViewTeacher, textViewDuration;
    }
}
