/*
 * Supplies a ListView with event rows, each showing one EventDetailDto's title and time. Rows are
 * recycled through a ViewHolder kept in the view tag. No background is set per position, so the
 * layout's own background applies to every row.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.EventDetailDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class EventDetailAdapter extends BaseAdapter {

    private Context context;
    List<EventDetailDto> eventDetailList;
    private LayoutInflater layoutInflater;

    public EventDetailAdapter(Context context, List<EventDetailDto> eventDetailList) {
        this.context = context;
        this.eventDetailList = eventDetailList;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return eventDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a newly inflated row gets a ViewHolder; a recycled row must already carry one from
        // this adapter, or the cast in the else branch fails.
        if (convertView ==null) {
            convertView = layoutInflater.inflate(R.layout.custom_event_detail_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewTitle = (CustomTextView)convertView.findViewById(R.id.textViewEventTitle);
            viewHolder.textViewTime = (CustomTextView) convertView.findViewById(R.id.textViewEventTime);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();
        // Both text views are overwritten on every call, so a recycled row shows nothing of its
        // previous event.
        EventDetailDto eventDto = eventDetailList.get(position);
        viewHolder.textViewTitle.setText(eventDto.getTitle());
        viewHolder.textViewTime.setText(eventDto.getTime());
        return convertView;
    }

    private static class ViewHolder {
        CustomTextView textViewTitle, textViewTime;
    }
}
