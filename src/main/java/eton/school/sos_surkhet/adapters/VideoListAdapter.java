/*
 * Shows one row per VideoDto with its title and a thumbnail, reusing inflated rows through a view
 * holder. The thumbnail is fetched with Picasso only when AppUtills reports a network; otherwise
 * the loading drawable is set directly. Rows alternate between two background drawables by
 * position.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import eton.school.sos_surkhet.DTOs.VideoDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppUtills;

import java.util.List;

/**
 * Video list adapter.
 */

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    List<VideoDto> videoList;
    AppUtills connection;
    public VideoListAdapter(Context context,List<VideoDto> videoList){
        this.context = context;
        this.videoList = videoList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        connection = new AppUtills(context);
    }


    @Override
    public int getCount() {
        // One row per video, with no header or footer rows.
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell=convertView;
        ViewHolder viewHolder;
        if(cell==null){
            cell = layoutInflater.inflate(R.layout.custom_video_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textViewTitle = (CustomTextView) cell.findViewById(R.id.videoTitle);
            viewHolder.imageView = (ImageView)cell.findViewById(R.id.thumbnailVideo);
            cell.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) cell.getTag();
        }
        // Title and image are set on every bind, so a recycled row never keeps the previous
        // video's title.
        VideoDto video = videoList.get(position);
        viewHolder.textViewTitle.setText(video.getTitle());
        // Checked on every bind, so rows drawn while offline show the loading image until they are
        // bound again online.
        if(!connection.isNetworkAvailable(context)){
            viewHolder.imageView.setImageResource(R.drawable.loading);
        }else Picasso.with(context).load(videoList.get(position).getThumbnail())
                .placeholder(R.drawable.loading).into(viewHolder.imageView);

        // Positions are zero-based, so the first row, at position 0, gets the odd drawable.
        if (position % 2 == 0) {
            cell.setBackgroundResource(R.drawable.list_row_effect_odd);
        } else if (position % 2 == 1) {
            cell.setBackgroundResource(R.drawable.list_row_effect_even);
        }

        return cell;
    }
    private static class ViewHolder{
        CustomTextView textViewTitle;
        ImageView imageView;
    }

}
