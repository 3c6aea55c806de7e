/*
 * Fills a grid with gallery items, each cell showing a GalleryDto title and its image. getView
 * recycles cells through a ViewHolder tag and sets the title. It then asks AppUtills whether the
 * network is available: offline the cell shows the loading drawable, and online the image URL goes
 * to Picasso with that drawable as placeholder.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import eton.school.sos_surkhet.DTOs.GalleryDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppUtills;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<GalleryDto> galleryDtoList;
    /**
     * Created once in the constructor and queried on every getView call.
     */
    private AppUtills connection;

    public GalleryImageAdapter(Context context, List<GalleryDto> galleryDtoList) {
        this.context = context;
        this.galleryDtoList = galleryDtoList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        connection = new AppUtills(context);
    }

    @Override
    public int getCount() {
        return galleryDtoList.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryDtoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so they change if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_grid_gallery, parent, false);
            viewHolder = new ViewHolder();
            // Only a newly inflated cell gets a holder; recycled cells reuse theirs from the tag.
            viewHolder.textViewName = (CustomTextView)convertView.findViewById(R.id.textViewGridGallery);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewGridGallery);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.textViewName.setText(galleryDtoList.get(position).getTitle());
        // The check runs per cell, so cells bound before and after a connectivity change can
        // differ. Offline, the loading drawable is set directly and no request is made; online,
        // Picasso loads the URL asynchronously into the ImageView and shows the same drawable
        // until the image arrives.
        if (!connection.isNetworkAvailable(context))
            viewHolder.imageView.setImageResource(R.drawable.loading);
        else
            Picasso.with(context).load(galleryDtoList.get(position).getImageUrl())
                    .placeholder(R.drawable.loading).into(viewHolder.imageView);

        return convertView;
    }

    private static class ViewHolder {
        CustomTextView textViewName;
        ImageView imageView;
    }
}
