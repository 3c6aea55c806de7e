/*
 * Lists fee items, one row each with the serial number, title and amount from feeDetailDtos.
 * Inflated rows are reused through a view holder, and row backgrounds alternate by position.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eton.school.sos_surkhet.DTOs.feeDetailDtos;
import eton.school.sos_surkhet.R;

import java.util.List;

public class feeDetailAdapter extends BaseAdapter {
    private List<feeDetailDtos>feeDetailDtoses;
    private Context context;
    private LayoutInflater layoutInflater;


    public feeDetailAdapter(Context context, List<feeDetailDtos> feeDetailDtoses) {
        this.context = context;
        this.feeDetailDtoses = feeDetailDtoses;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One row per fee item, with no header or total row.
        return feeDetailDtoses.size();
    }

    @Override
    public Object getItem(int position) {
        return feeDetailDtoses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        ViewHolder viewHolder;
        if (cell == null) {
            cell = layoutInflater.inflate(R.layout.fee_print_custome, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.sn = (TextView) cell.findViewById(R.id.sn);
            viewHolder.title=(TextView)cell.findViewById(R.id.title);
            viewHolder.amnt=(TextView)cell.findViewById(R.id.amt);

            cell.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cell.getTag();
        }

        feeDetailDtos feeDetail = feeDetailDtoses.get(position);
      // All three texts are set on every bind, so a recycled row shows only the current item.
      viewHolder.sn.setText(feeDetail.getSn());
      viewHolder.title.setText(feeDetail.getTitle());
      viewHolder.amnt.setText(feeDetail.getAmount());

        // Zero-based: position 0, the first row, gets the odd drawable.
        if (position % 2 == 0) {
            cell.setBackgroundResource(R.drawable.list_row_effect_odd);
        } else if (position % 2 == 1) {
            cell.setBackgroundResource(R.drawable.list_row_effect_even);
        }
        return cell;
    }

    private static class ViewHolder {
        TextView sn,title,amnt;

    }
}
