/*
 * Shows notifications as list rows, each with a title, content, date, time and a seen label.
 * getView reuses recycled rows through a ViewHolder kept in the view tag and fills the text fields
 * from the NotificationDto at that position. It then picks the row's background color and label
 * from the DTO's status string.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.NotificationDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds only the status of the row bound last; it is overwritten on every getView call and
     * read straight after.
     */
    private String status;

    List<NotificationDto> notificationList;

    public NotificationListAdapter(Context context, List<NotificationDto> notificationList) {

        this.context = context;
        this.notificationList = notificationList;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated and its five text views are found once; a recycled row gets them
        // from its tag.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_list_notification, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.textViewTitle = (CustomTextView) convertView.findViewById(R.id.textViewCustomNotTitle);
            viewHolder.textViewDesc = (CustomTextView) convertView.findViewById(R.id.textViewCustomNotDesc);
            viewHolder.textViewDate = (CustomTextView) convertView.findViewById(R.id.textViewCustomNotDate);
            viewHolder.textViewTime = (CustomTextView) convertView.findViewById(R.id.textViewCustomNotTime);
            viewHolder.textViewSeen = (CustomTextView) convertView.findViewById(R.id.textViewCustomNotSeen);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NotificationDto notificationDto = notificationList.get(position);

        viewHolder.textViewTitle.setText(notificationDto.getTitle());
        viewHolder.textViewDesc.setText(notificationDto.getContent());
        viewHolder.textViewDate.setText(notificationDto.getDate());
        viewHolder.textViewTime.setText(notificationDto.getTime());
        // getStatus() must not be null, because equals is called on it. A status of "yes" gives
        // the label "unseen" on color_list_even, and "no" gives "seen" on color_list_odd. Any
        // other value leaves the background and label that a recycled row already had.
        status = notificationDto.getStatus();

        if (status.equals("yes")) {

            convertView.setBackgroundResource(R.color.color_list_even);
            viewHolder.textViewSeen.setText("unseen");

        } else if (status.equals("no")) {

            convertView.setBackgroundResource(R.color.color_list_odd);
            viewHolder.textViewSeen.setText("seen");

        }

        return convertView;

    }

    /**
     * Holds the five text views found at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {

        CustomTextView textViewTitle;
        CustomTextView textViewDesc;
        CustomTextView textViewDate;
        CustomTextView textViewTime;
        CustomTextView textViewSeen;

    }

}
