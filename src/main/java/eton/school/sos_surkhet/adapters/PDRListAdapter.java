/*
 * Lists PDRDto entries, each row showing subject, chapter, class activity, learning achievement,
 * homework and comment. getView inflates custom_pdr_list only for new rows and caches its six text
 * views in a ViewHolder stored in the row's tag. It then copies the DTO's fields into them and
 * sets a background that alternates with the row index.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.PDRDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class PDRListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * The six text views are looked up once per inflated row and reused whenever the row is
     * recycled.
     */
    private static class ViewHolder {

        CustomTextView textViewSubject;
        CustomTextView textViewChapter;
        CustomTextView textViewClassActivity;
        CustomTextView textViewLearningAchivment;
        CustomTextView textViewHomework;
        CustomTextView textViewComment;

    }

    List<PDRDto> pdrList;

    public PDRListAdapter(Context context, List<PDRDto> pdrList) {

        this.context = context;
        this.pdrList = pdrList;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // There is no placeholder row, so an empty list shows nothing.
        return pdrList.size();
    }

    @Override
    public Object getItem(int position) {
        return pdrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Inflation and lookups happen only when the list has no spare row to offer; otherwise the
        // cached holder is read from the tag.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_pdr_list, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.textViewSubject = (CustomTextView) convertView.findViewById(R.id.pdrSub);
            viewHolder.textViewChapter = (CustomTextView) convertView.findViewById(R.id.pdrchapter);
            viewHolder.textViewClassActivity = (CustomTextView) convertView.findViewById(R.id.pdrActivity);
            viewHolder.textViewLearningAchivment = (CustomTextView) convertView.findViewById(R.id.pdrAchivment);
            viewHolder.textViewHomework = (CustomTextView) convertView.findViewById(R.id.pdrHomework);
            viewHolder.textViewComment = (CustomTextView) convertView.findViewById(R.id.pdrComment);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PDRDto pdrDto = pdrList.get(position);

        viewHolder.textViewSubject.setText(pdrDto.getSubject());
        viewHolder.textViewChapter.setText(pdrDto.getChapter());
        viewHolder.textViewClassActivity.setText(pdrDto.getClassActivity());
        viewHolder.textViewLearningAchivment.setText(pdrDto.getLearningAchievement());
        viewHolder.textViewHomework.setText(pdrDto.getHomework());
        viewHolder.textViewComment.setText(pdrDto.getComment());

        // Index parity picks the background: positions 0, 2, 4 get list_row_effect_odd, and 1, 3,
        // 5 get list_row_effect_even. It is set on every call because a recycled row still carries
        // the background of the position it last showed. Positions are never negative, so i is 0
        // or 1.
        int i = position % 2;
        if (i == 0) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_odd);

        } else if (i == 1) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_even);

        }

        return convertView;
    }

}
