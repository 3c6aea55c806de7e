/*
 * Lists the people a user can message, one row per ReceiverListDto, showing a name, a comma-joined
 * subject list, an unread-count badge and an avatar. getView recycles rows through a ViewHolder in
 * the view tag and fills the text from the DTO at that position. It loads the avatar through
 * Picasso only when AppUtills reports a network, then alternates the row background by index
 * parity.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import eton.school.sos_surkhet.DTOs.ReceiverListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppUtills;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TeacherListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;
    /**
     * Used only to gate avatar loading on network availability.
     */
    private AppUtills connection;

    public TeacherListAdapter(Context context, List<ReceiverListDto> teacherList) {

        this.context = context;
        this.teacherList = teacherList;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        connection = new AppUtills(context);

    }

    /**
     * Caches the avatar and three text views found when a row is inflated, so recycled rows skip
     * the lookups.
     */
    private static class ViewHolder {

        private CircleImageView imageView;
        private CustomTextView textViewTeacherName;
        private CustomTextView textViewSubjectName;
        private CustomTextView textViewNewMessage;

    }

    List<ReceiverListDto> teacherList;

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

        final ViewHolder viewHolder;

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_teacher_list, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.imageViewCustomTeacherList);

            viewHolder.textViewTeacherName = (CustomTextView) convertView.findViewById(R.id.nameCustomTeacherList);
            viewHolder.textViewSubjectName = (CustomTextView) convertView.findViewById(R.id.subjectCustomTeacherList);
            viewHolder.textViewNewMessage = (CustomTextView) convertView.findViewById(R.id.newMessageCustomTeacherList);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textViewTeacherName.setText(teacherList.get(position).getName());

        String newMessage = teacherList.get(position).getNewMessageCount();

        // Only the exact string "0" hides the badge. Any other count, for example "3", is shown as
        // "3 new". Visibility is set on both paths because a recycled row may carry the other
        // state.
        if (newMessage.equals("0")) {

            viewHolder.textViewNewMessage.setVisibility(View.GONE);

        } else {

            viewHolder.textViewNewMessage.setVisibility(View.VISIBLE);
            viewHolder.textViewNewMessage.setText(newMessage + " new");

        }

        // subjectName starts empty, so a row whose check is "no", or whose subject array is empty,
        // shows a blank subject line instead of a recycled row's text.
        String subjectName = "";
        String imageUrl = teacherList.get(position).getImageUrl();

        if (!teacherList.get(position).getCheck().equals("no")) {

            JSONArray jsonArray = teacherList.get(position).getSubject();

            // Each later subject is placed in front of the text built so far, so ["Math",
            // "Science", "English"] produces "English, Science, Math". A JSONException on one
            // entry is printed, that entry is skipped, and the loop goes on.
            for (int i = 0; i < jsonArray.length(); i++) {

                try {

                    if (i == 0) {
                        subjectName = jsonArray.getString(0);
                    } else {
                        subjectName = jsonArray.getString(i) + ", " + subjectName;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        viewHolder.textViewSubjectName.setText(subjectName);

        // With no network the avatar is left as it is. With a network, an empty URL shows
        // profilepic directly and any other URL goes to Picasso with profilepic as the
        // placeholder.
        if (connection.isNetworkAvailable(context)) {

            if (imageUrl.equals("")) {
                viewHolder.imageView.setImageResource(R.drawable.profilepic);
            } else {
                Picasso.with(context).load(imageUrl).placeholder(R.drawable.profilepic).into(viewHolder.imageView);
            }

        }

        // Even positions get list_row_effect_odd and odd positions get list_row_effect_even. The
        // background is set on every call so recycled rows match their new index.
        int i = position % 2;
        if (i == 0) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_odd);

        } else if (i == 1) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_even);

        }

        return convertView;

    }
}
