/*
 * Lists library books with their title, assigned date and status, over alternating row
 * backgrounds. A Holding status is coloured green. Each row view is inflated once and reused
 * through a ViewHolder stored in its tag. Row data is read from the list passed to the
 * constructor.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.LibraryDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class LibraryListAdapter extends BaseAdapter {
    private Context context;
    List<LibraryDto> libraryList;
    private LayoutInflater layoutInflater;

    public LibraryListAdapter(Context context, List<LibraryDto> libraryList) {
        this.context = context;
        this.libraryList = libraryList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return libraryList.size();
    }

    public Object getItem(int position) {
        return libraryList.get(position);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.custom_list_library, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewRowLibraryListBook = (CustomTextView) view.findViewById(R.id.textViewBookTitle);
            viewHolder.textViewRowLibraryListAssDate = (CustomTextView) view.findViewById(R.id.textViewAssignedDate);
            viewHolder.textViewRowLibraryListStatus = (CustomTextView) view.findViewById(R.id.textViewStatus);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each DTO's status must be non-null, since equals is called on it.
        LibraryDto dto = libraryList.get(position);
        viewHolder.textViewRowLibraryListBook.setText(dto.getTitle());
        viewHolder.textViewRowLibraryListAssDate.setText(dto.getAssDate());
        // Only the exact, case-sensitive strings Holding and Returned set the status text; any
        // other value leaves the text that the reused view last showed.
        if (dto.getStatus().equals("Holding")) {
            viewHolder.textViewRowLibraryListStatus.setTextColor(context.getResources().getColor(R.color.green));
            viewHolder.textViewRowLibraryListStatus.setText(dto.getStatus());
        } else if (dto.getStatus().equals("Returned")) {
            viewHolder.textViewRowLibraryListStatus.setText(dto.getStatus());
        }
        // Position 0 gets the odd drawable and position 1 the even one, numbering rows from one;
        // because positions are never negative, one branch always runs.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.list_row_effect_odd);
        } else if (position % 2 == 1) {
            view.setBackgroundResource(R.drawable.list_row_effect_even);
        }

        return view;
    }


    /**
     * Holds the three text views found once at inflation, so rebinding avoids findViewById.
     */
    private static class ViewHolder {
        CustomTextView textViewRowLibraryListBook;
        CustomTextView textViewRowLibraryListAssDate;
        CustomTextView textViewRowLibraryListStatus;
    }

}
