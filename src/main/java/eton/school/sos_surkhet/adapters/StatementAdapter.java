/*
 * Shows an account statement, one row per StatementDtos, with serial number, transaction date,
 * transaction type, invoice amount, amount received and balance. getView inflates
 * custom_statement_adapter only for new rows and caches the six text views in a ViewHolder in the
 * row's tag. It then copies the DTO's values in and alternates the row background by index parity.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eton.school.sos_surkhet.DTOs.StatementDtos;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

public class StatementAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Read on every getCount and getView call. Changes to this list appear only after the adapter
     * is told to refresh, for example through notifyDataSetChanged.
     */
    private List<StatementDtos> statementDtoses;

    public StatementAdapter(Context context, List<StatementDtos> statementDtoses){
        this.context=context;
        this.statementDtoses=statementDtoses;
        layoutInflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return statementDtoses.size();
    }

    @Override
    public Object getItem(int position) {
        return statementDtoses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       StatementAdapter.ViewHolder viewHolder;
       // A new row is inflated and searched once for its six fields; a recycled row gets its
       // holder back from the tag.
       if (convertView==null){
           convertView=layoutInflater.inflate(R.layout.custom_statement_adapter,parent,false);
           viewHolder=new StatementAdapter.ViewHolder();

           viewHolder.sn = (CustomTextView) convertView.findViewById(R.id.sNm);
           viewHolder.transcationDate = (CustomTextView) convertView.findViewById(R.id.transcationDate);
           viewHolder.transcationType = (CustomTextView) convertView.findViewById(R.id.transcationType);
           viewHolder.invoceAmount = (CustomTextView) convertView.findViewById(R.id.invoiceAmount);
           viewHolder.amountRecived = (CustomTextView) convertView.findViewById(R.id.amountRecived);
           viewHolder.balance = (CustomTextView) convertView.findViewById(R.id.balance);


           convertView.setTag(viewHolder);
       }else {
           viewHolder=(StatementAdapter.ViewHolder)convertView.getTag();

       }
        // Each value is copied straight from the DTO. The adapter does no formatting or
        // arithmetic, so the balance shown is exactly what the DTO carries.
        StatementDtos statementDtos=statementDtoses.get(position);
         viewHolder.sn.setText(statementDtos.getsNum());
        viewHolder.transcationDate.setText(statementDtos.getTranscationDate());
         viewHolder.transcationType.setText(statementDtos.getTransactionType());
        viewHolder.invoceAmount.setText(statementDtos.getInvoiceAmount());
         viewHolder.amountRecived.setText(statementDtos.getAmountRecived());
        viewHolder.balance.setText(statementDtos.getBalance());

        // Even positions such as 0 and 2 get list_row_effect_odd, and odd positions such as 1 and
        // 3 get list_row_effect_even. The background is set on every call so recycled rows lose
        // their old shade.
        int i = position % 2;
        if (i == 0) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_odd);

        } else if (i == 1) {

            convertView.setBackgroundResource(R.drawable.list_row_effect_even);

        }
        return convertView;
    }
    /**
     * Caches the six statement text views so rebinding a recycled row needs no findViewById calls.
     */
    private static class ViewHolder {
        CustomTextView sn;
        CustomTextView transcationDate;
        CustomTextView transcationType;
        CustomTextView invoceAmount;
        CustomTextView amountRecived;
        CustomTextView balance;

    }
}
