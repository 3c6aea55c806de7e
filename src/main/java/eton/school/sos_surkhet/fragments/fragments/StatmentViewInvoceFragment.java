package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eton.school.sos_surkhet.R;

/**
 * The invoice number arrives through a constructor argument instead of an arguments Bundle, which
 * is why the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class StatmentViewInvoceFragment extends Fragment {
    private AlertDialog alertDialog;
    private String invoiceNum;

    public StatmentViewInvoceFragment(String invoice){
        this.invoiceNum = invoice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statmentview_invoice,container,false);
        return view;
    }

    private void getInoiveValue(){

    }
}
