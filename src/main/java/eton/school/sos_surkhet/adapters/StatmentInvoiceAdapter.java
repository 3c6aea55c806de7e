/*
 * Lists invoice lines from StatmentInvoiceDtos, each row showing a serial number, a title and an
 * amount. custome_statment_invoice is inflated only when no recycled view is offered, and the
 * three views are cached in a ViewHolder kept in the tag. Row backgrounds alternate by index
 * parity.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eton.school.sos_surkhet.DTOs.StatmentInvoiceDtos;
import eton.school.sos_surkhet.R;

import java.util.List;

public class StatmentInvoiceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<StatmentInvoiceDtos> statementInoviceDtoses;

    public  StatmentInvoiceAdapter(Context context,List<StatmentInvoiceDtos> statementInoviceDtoses){
        this.context=context;
        this.statementInoviceDtoses=statementInoviceDtoses;
        layoutInflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return statementInoviceDtoses.size();
    }

    @Override
    public Object getItem(int position) {
        return statementInoviceDtoses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated once and its three views are looked up; a recycled row reads its
        // holder back from the tag.
        if (convertView==null){
            convertView=layoutInflater.inflate(R.layout.custome_statment_invoice,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.sn=(TextView)convertView.findViewById(R.id.sNm);
            viewHolder.title=(TextView)convertView.findViewById(R.id.title);
            viewHolder.amount=(TextView)convertView.findViewById(R.id.amnt);

            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The serial number, title and amount are shown exactly as the DTO returns them.
        StatmentInvoiceDtos statmentInvoiceDtos=statementInoviceDtoses.get(position);
                viewHolder.sn.setText(statmentInvoiceDtos.getSn());
                viewHolder.title.setText(statmentInvoiceDtos.getTitle());
                viewHolder.amount.setText(statmentInvoiceDtos.getAmount());
        // Position 0 gets list_row_effect_odd and position 1 gets list_row_effect_even, repeating
        // down the list. The background is reset per call so recycled rows match their new index.
        int i = position % 2;
        if (i == 0) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_odd);

        } else if (i == 1) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_even);

        }

        return convertView;

    }
    /**
     * The fields are typed as plain TextView, so these layout ids need only be TextView or a
     * subclass of it.
     */
    private static class ViewHolder{
        TextView sn;
        TextView title;
        TextView amount;
    }
}
