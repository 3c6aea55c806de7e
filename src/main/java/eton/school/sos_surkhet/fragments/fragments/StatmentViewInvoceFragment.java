/*
 * Inflates the invoice layout and reads the invoice number back from the fragment arguments when
 * the view is created.
 */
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
 * The invoice number given to the constructor is kept in the fragment's arguments.
 */
@SuppressLint("ValidFragment")
public class StatmentViewInvoceFragment extends Fragment {
    private AlertDialog alertDialog;
    private String invoiceNum;

    /**
     * The empty constructor lets the framework recreate the fragment, and the arguments bundle
     * carries the invoice number across that recreation.
     */
    public StatmentViewInvoceFragment(){
    }

    public StatmentViewInvoceFragment(String invoice){
        Bundle arguments = new Bundle();
        arguments.putString("invoice", invoice);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the "invoice" key that the one-argument constructor stores.
        invoiceNum = getArguments().getString("invoice");
        return inflater.inflate(R.layout.statmentview_invoice,container,false);
    }

    private void getInoiveValue(){

    }
}
