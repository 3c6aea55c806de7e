/*
 * Lists receivers, each row showing a number and a name with the receiver's image-url text in
 * brackets, over alternating row backgrounds. Each row view is inflated once and reused through a
 * ViewHolder in its tag.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.ReceiverListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppUtills;

import java.util.List;

public class GuardianClassAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept by reference, so later changes to it are seen by the next getCount and
     * getView calls.
     */
    List<ReceiverListDto> receiverList;
    private LayoutInflater layoutInflater;
    private AppUtills connection;

    public GuardianClassAdapter(Context context, List<ReceiverListDto> receiverList) {
        this.context = context;
        this.receiverList = receiverList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        connection = new AppUtills(context);
    }

    public int getCount() {
        return receiverList.size();
    }

    public Object getItem(int position) {
        return receiverList.get(position);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a null view is inflated; a recycled one brings its cached child views through the
        // tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.custom_list_guardian, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewNumber = (CustomTextView) view.findViewById(R.id.textViewNumber);
            viewHolder.textViewName = (CustomTextView) view.findViewById(R.id.textViewGuardianName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // For name A and url u the row reads "A ( u ) ", and the number text is getCheck()
        // followed by a full stop, e.g. "3.".
        viewHolder.textViewName.setText(receiverList.get(position).getName() + " ( " + receiverList.get(position).getImageUrl() + " ) ");
        viewHolder.textViewNumber.setText(receiverList.get(position).getCheck() + ".");
        // Positions are never negative, so one branch always runs: position 0 gets the odd
        // drawable and position 1 the even one, counting rows from one.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.list_row_effect_odd);
        } else if (position % 2 == 1) {
            view.setBackgroundResource(R.drawable.list_row_effect_even);
        }

        return view;
    }

    private static class ViewHolder {
        private CustomTextView textViewNumber;
        private CustomTextView textViewName;
    }

}
