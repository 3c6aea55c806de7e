/*
 * Renders exam results, one row per ExamResultDto, where three yes/no flags given at construction
 * decide which mark and grade columns appear. getView inflates custom_exam_result or reuses a
 * recycled row through its ViewHolder. It then matches the flags against seven combinations to set
 * the visibility and text of the subject, pass, full and gained marks, grade and grade marks. The
 * flags are fixed for the adapter's life, so every row shows the same set of columns, and rows
 * alternate backgrounds by position.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.ExamResultDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class ExamResultAdapter extends BaseAdapter {

    private Context context;
    List<ExamResultDto> examResultList;
    private LayoutInflater layoutInflater;
    /**
     * Each flag is compared with the exact lowercase strings "yes" and "no"; the flags must be
     * non-null, since equals is called on them for every row.
     */
    private String show_percentage, show_grade, show_grade_point;

    public ExamResultAdapter(Context context, List<ExamResultDto> examResultList, String show_percentage,
                             String show_grade, String show_grade_point) {
        this.context = context;
        this.examResultList = examResultList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.show_percentage = show_percentage;
        this.show_grade = show_grade;
        this.show_grade_point = show_grade_point;
    }

    @Override
    public int getCount() {
        return examResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return examResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A fresh row looks up all six text views once and caches them, so later binds avoid
            // findViewById, including binds that touch only some of the views.
            convertView = layoutInflater.inflate(R.layout.custom_exam_result, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewSubject = (CustomTextView) convertView
                    .findViewById(R.id.subjectExamResult);
            viewHolder.textViewPassMark = (CustomTextView) convertView
                    .findViewById(R.id.passMarksExamResult);
            viewHolder.textViewFullMark = (CustomTextView) convertView
                    .findViewById(R.id.fullMarksExamResult);
            viewHolder.textViewGainedMark = (CustomTextView) convertView
                    .findViewById(R.id.gainedMarksExamResult);
            viewHolder.textViewGrade = (CustomTextView) convertView
                    .findViewById(R.id.gradeExamResult);
            viewHolder.textViewGradeMarks = (CustomTextView) convertView
                    .findViewById(R.id.gradeMarksExamResult);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The DTO is fetched once per call; each matching branch below sets the subject and fills
        // only the fields that branch uses.
        final ExamResultDto examResultDto = examResultList.get(position);

        // condition for showing percentage grade and grade_point
        if (show_percentage.equals("yes") && show_grade.equals("no") && show_grade_point.equals("no")) {
            // Percentage only: pass, full and gained marks are shown, and both grade columns are
            // hidden.
            viewHolder.textViewGainedMark.setVisibility(View.VISIBLE);
            viewHolder.textViewPassMark.setVisibility(View.VISIBLE);
            viewHolder.textViewFullMark.setVisibility(View.VISIBLE);
            viewHolder.textViewGrade.setVisibility(View.GONE);
            viewHolder.textViewGradeMarks.setVisibility(View.GONE);
            viewHolder.textViewSubject.setText(examResultDto.getSubject());
            viewHolder.textViewPassMark.setText(examResultDto.getPassMark());
            viewHolder.textViewFullMark.setText(examResultDto.getFullMark());
            viewHolder.textViewGainedMark.setText(examResultDto.getGainedMark());
        }
        else if (show_percentage.equals("no") && show_grade.equals("yes") && show_grade_point.equals("no")) {
            // Grade only: the three mark columns and the grade marks are hidden, which leaves the
            // subject and the grade.
            viewHolder.textViewGainedMark.setVisibility(View.GONE);
            viewHolder.textViewPassMark.setVisibility(View.GONE);
            viewHolder.textViewFullMark.setVisibility(View.GONE);
            viewHolder.textViewGrade.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.GONE);
            viewHolder.textViewSubject.setText(examResultDto.getSubject());
            viewHolder.textViewGrade.setText(examResultDto.getGrade());
        }
        else if (show_percentage.equals("no") && show_grade.equals("no") && show_grade_point.equals("yes")) {
            // Grade point only: grade and grade marks are shown beside the subject, and all mark
            // columns are hidden.
            viewHolder.textViewGainedMark.setVisibility(View.GONE);
            viewHolder.textViewPassMark.setVisibility(View.GONE);
            viewHolder.textViewFullMark.setVisibility(View.GONE);
            viewHolder.textViewGrade.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.VISIBLE);
            viewHolder.textViewSubject.setText(examResultDto.getSubject());
            viewHolder.textViewGrade.setText(examResultDto.getGrade());
            viewHolder.textViewGradeMarks.setText(examResultDto.getGradeMarks());
        }
        else if (show_percentage.equals("yes") && show_grade.equals("yes") && show_grade_point.equals("no")) {
            // Percentage and grade: all marks and the grade are visible, and grade marks stay
            // hidden.
            viewHolder.textViewGainedMark.setVisibility(View.VISIBLE);
            viewHolder.textViewPassMark.setVisibility(View.VISIBLE);
            viewHolder.textViewFullMark.setVisibility(View.VISIBLE);
            viewHolder.textViewGrade.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.GONE);
            viewHolder.textViewSubject.setText(examResultDto.getSubject());
            viewHolder.textViewPassMark.setText(examResultDto.getPassMark());
            viewHolder.textViewFullMark.setText(examResultDto.getFullMark());
            viewHolder.textViewGainedMark.setText(examResultDto.getGainedMark());
            viewHolder.textViewGrade.setText(examResultDto.getGrade());
        }
        else if (show_percentage.equals("yes") && show_grade.equals("no") && show_grade_point.equals("yes")) {
            // Percentage and grade point: the mark columns and the grade marks are made visible,
            // and every field receives text.
            viewHolder.textViewGainedMark.setVisibility(View.VISIBLE);
            viewHolder.textViewPassMark.setVisibility(View.VISIBLE);
            viewHolder.textViewFullMark.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.VISIBLE);
            viewHolder.textViewSubject.setText(examResultDto.getSubject());
            viewHolder.textViewPassMark.setText(examResultDto.getPassMark());
            viewHolder.textViewFullMark.setText(examResultDto.getFullMark());
            viewHolder.textViewGainedMark.setText(examResultDto.getGainedMark());
            viewHolder.textViewGrade.setText(examResultDto.getGrade());
            viewHolder.textViewGradeMarks.setText(examResultDto.getGradeMarks());
        }
        else if (show_percentage.equals("no") && show_grade.equals("yes") && show_grade_point.equals("yes")) {
            // Grade and grade point: the marks are hidden, and the grade and grade marks are
            // shown.
            viewHolder.textViewGainedMark.setVisibility(View.GONE);
            viewHolder.textViewPassMark.setVisibility(View.GONE);
            viewHolder.textViewFullMark.setVisibility(View.GONE);
            viewHolder.textViewGrade.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.VISIBLE);
            viewHolder.textViewSubject.setText(examResultDto.getSubject());
            viewHolder.textViewGrade.setText(examResultDto.getGrade());
            viewHolder.textViewGradeMarks.setText(examResultDto.getGradeMarks());
        }
        else if (show_percentage.equals("yes") && show_grade.equals("yes") && show_grade_point.equals("yes")) {
            // All three flags "yes": every field is filled, and the mark columns and grade marks
            // are made visible.
            viewHolder.textViewGainedMark.setVisibility(View.VISIBLE);
            viewHolder.textViewPassMark.setVisibility(View.VISIBLE);
            viewHolder.textViewFullMark.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.VISIBLE);
            viewHolder.textViewGradeMarks.setVisibility(View.VISIBLE);
            viewHolder.textViewSubject.setText(examResultDto.getSubject());
            viewHolder.textViewPassMark.setText(examResultDto.getPassMark());
            viewHolder.textViewFullMark.setText(examResultDto.getFullMark());
            viewHolder.textViewGainedMark.setText(examResultDto.getGainedMark());
            viewHolder.textViewGrade.setText(examResultDto.getGrade());
            viewHolder.textViewGradeMarks.setText(examResultDto.getGradeMarks());
        }

        // If no combination matches, for example all three flags "no" or any value other than
        // "yes" or "no", no text or visibility in the row is touched. The background still follows
        // parity: 0 gives list_row_effect_odd and 1 gives list_row_effect_even.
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
        /**
         * Holds all six views, including any that the current flag combination hides.
         */
        CustomTextView textViewSubject, textViewPassMark, textViewFullMark, textViewGainedMark,
                textViewGrade, textViewGradeMarks;
    }
}
