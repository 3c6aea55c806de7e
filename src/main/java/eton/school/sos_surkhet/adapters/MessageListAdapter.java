/*
 * Renders a chat thread as a list, one row per MessageDto, placing each message in either a gray
 * or a blue bubble depending on who sent it compared with the logged-in user's role. The
 * constructor reads that role and the user's own photo URL from the "login" shared preferences
 * once, so both stay fixed for the adapter's life. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. It then sets bubble visibility and text, and, only when
 * AppUtills reports a network, loads both avatars through Picasso.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import eton.school.sos_surkhet.DTOs.MessageDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppUtills;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Used only to check network availability before avatar images are loaded.
     */
    private AppUtills connection;

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated;
     * recycled rows get it back from the view tag.
     */
    private static class ViewHolder {

        private CircleImageView imageViewReceiver;
        private CircleImageView imageViewSender;
        private CustomTextView textViewGuardian;
        private CustomTextView textViewMyTime;
        private CustomTextView textViewOtherTime;

        private LinearLayout linearGray;
        private LinearLayout linearBlue;
        private CustomTextView textViewTeacher;
    }

    List<MessageDto> messageList;

    /**
     * Avatar URL of the other party, supplied by the caller and shown in imageViewReceiver on
     * every row.
     */
    private String imageUrlReceiver;
    /**
     * The current user's avatar URL from the preferences key "photoUrl", shown in imageViewSender
     * on every row.
     */
    private String imageUrlSender;

    /**
     * The current user's role from the preferences key "role"; it decides which senders count as
     * the viewer's own side of the conversation.
     */
    private String role;

    public MessageListAdapter(Context context, List<MessageDto> messageList, String imageUrlReceiver) {

        this.context = context;
        this.messageList = messageList;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        connection = new AppUtills(context);
        this.imageUrlReceiver = imageUrlReceiver;

        // Missing keys fall back to "0". That value matches none of the role strings, so with no
        // stored role getView applies no bubble layout or text.
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        imageUrlSender = sharedPreferences.getString("photoUrl", "0");
        role = sharedPreferences.getString("role", "0");

    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // A new row is inflated and its children are looked up once; a recycled convertView
        // already carries its ViewHolder in the tag.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_message_list, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.imageViewReceiver = (CircleImageView) convertView.findViewById(R.id.guardianImageViewMessageList);
            viewHolder.imageViewSender = (CircleImageView) convertView.findViewById(R.id.teacherImageViewMessageList);

            viewHolder.textViewGuardian = (CustomTextView) convertView.findViewById(R.id.textViewGuardian);
            viewHolder.textViewTeacher = (CustomTextView) convertView.findViewById(R.id.textViewTeacher);

            viewHolder.textViewMyTime = (CustomTextView) convertView.findViewById(R.id.textViewTime);
            viewHolder.textViewOtherTime = (CustomTextView) convertView.findViewById(R.id.textViewTimeOther);

            viewHolder.linearGray = (LinearLayout) convertView.findViewById(R.id.linearGray);
            viewHolder.linearBlue = (LinearLayout) convertView.findViewById(R.id.linearBlue);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        String sender = messageList.get(position).getSender();

        // For a guardian or student viewer, a message from admin or superadmin goes in the gray
        // bubble with textViewMyTime. A message from guardian or student goes in the blue bubble
        // with textViewOtherTime. Each branch sets all four visibilities because a recycled row
        // may still show the opposite layout.
        if (role.equals("guardian") || role.equals("student")) {

            if (sender.equals("admin") || sender.equals("superadmin")) {

                viewHolder.linearGray.setVisibility(View.VISIBLE);
                viewHolder.textViewMyTime.setVisibility(View.VISIBLE);

                viewHolder.textViewOtherTime.setVisibility(View.GONE);
                viewHolder.linearBlue.setVisibility(View.GONE);

                viewHolder.textViewGuardian.setText(messageList.get(position).getMessage());
                viewHolder.textViewMyTime.setText(messageList.get(position).getTime());

            } else if (sender.equals("guardian") || sender.equals("student")) {

                viewHolder.textViewMyTime.setVisibility(View.GONE);
                viewHolder.linearBlue.setVisibility(View.VISIBLE);
                viewHolder.textViewOtherTime.setVisibility(View.VISIBLE);
                viewHolder.linearGray.setVisibility(View.GONE);

                viewHolder.textViewTeacher.setText(messageList.get(position).getMessage());
                viewHolder.textViewOtherTime.setText(messageList.get(position).getTime());

            }

        } else if (role.equals("admin") || role.equals("superadmin")) {

            // For an admin or superadmin viewer the mapping is reversed: guardian or student
            // messages go gray, and admin or superadmin messages go blue. In both role branches
            // the viewer's own side lands in the blue bubble.
            if (sender.equals("guardian") || sender.equals("student")) {

                viewHolder.linearGray.setVisibility(View.VISIBLE);
                viewHolder.textViewMyTime.setVisibility(View.VISIBLE);

                viewHolder.textViewOtherTime.setVisibility(View.GONE);
                viewHolder.linearBlue.setVisibility(View.GONE);

                viewHolder.textViewGuardian.setText(messageList.get(position).getMessage());
                viewHolder.textViewMyTime.setText(messageList.get(position).getTime());

            } else if (sender.equals("admin") || sender.equals("superadmin")) {

                viewHolder.textViewMyTime.setVisibility(View.GONE);
                viewHolder.linearBlue.setVisibility(View.VISIBLE);
                viewHolder.textViewOtherTime.setVisibility(View.VISIBLE);
                viewHolder.linearGray.setVisibility(View.GONE);

                viewHolder.textViewTeacher.setText(messageList.get(position).getMessage());
                viewHolder.textViewOtherTime.setText(messageList.get(position).getTime());

            }

        }

        // Avatars are only touched when a network is available; otherwise the image views keep
        // their current image.
        if (connection.isNetworkAvailable(context)) {

            // An empty URL shows the bundled profilepic drawable directly. Any other value goes to
            // Picasso, which loads it asynchronously and shows profilepic until the image arrives.
            if (imageUrlSender.equals("")) {
                viewHolder.imageViewSender.setImageResource(R.drawable.profilepic);
            } else {
                Picasso.with(context).load(imageUrlSender).placeholder(R.drawable.profilepic).into(viewHolder.imageViewSender);
            }

            if (imageUrlReceiver.equals("")) {
                viewHolder.imageViewReceiver.setImageResource(R.drawable.profilepic);
            } else {
                Picasso.with(context).load(imageUrlReceiver).placeholder(R.drawable.profilepic).into(viewHolder.imageViewReceiver);
            }

        }

        return convertView;

    }

}
