/*
 * Shows a borrowed book's details in a title-less dialog: book, author, status, maximum holding
 * days and days remaining, each behind a fixed label. The five-argument constructor packs the
 * strings into the fragment arguments. onCreateView unpacks them, fills the views and hooks up the
 * close button, which dismisses the dialog.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

@SuppressLint("ValidFragment")
public class DialogLibrary extends DialogFragment implements View.OnClickListener {

    String book, author, status, remDays, maxDays;
    private CustomTextView textViewBook, textViewAuthor, textViewStatus, textViewRemainingDays, textViewMaxDays;
    private Button buttonClose;
    private View view;

    public DialogLibrary() {
    }

    /**
     * All five values travel in the arguments Bundle under keys named after their parameters, and
     * onCreateView reads back the same keys.
     */
    public DialogLibrary(String book, String author, String status, String remDays, String maxDays) {
        Bundle arguments = new Bundle();
        arguments.putString("book", book);
        arguments.putString("author", author);
        arguments.putString("status", status);
        arguments.putString("remDays", remDays);
        arguments.putString("maxDays", maxDays);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        book = getArguments().getString("book");
        author = getArguments().getString("author");
        status = getArguments().getString("status");
        remDays = getArguments().getString("remDays");
        maxDays = getArguments().getString("maxDays");
        // The title feature is removed before inflation, as the window requires it to be requested
        // before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_library_dialog, container);
        initializeUIElements();
        // Values are shown as passed, with only a prefix added. A maxDays of "14" gives "Maximum
        // holding days: 14 Days", while remDays gets no unit, so "3" shows as "Remaining days: 3".
        textViewBook.setText("Book: " + book);
        textViewAuthor.setText("Author: " + author);
        textViewStatus.setText("Status: " + status);
        textViewMaxDays.setText("Maximum holding days: " + maxDays + " Days");
        textViewRemainingDays.setText("Remaining days: " + remDays);
        buttonClose.setOnClickListener(this);
        return view;
    }

    /**
     * Close is the only button given this listener.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    private void initializeUIElements() {
        textViewBook = (CustomTextView) view.findViewById(R.id.bookTitleDialogLibrary);
        textViewAuthor = (CustomTextView) view.findViewById(R.id.authorDialogLibrary);
        textViewStatus = (CustomTextView) view.findViewById(R.id.statusDialogLibrary);
        textViewRemainingDays = (CustomTextView) view.findViewById(R.id.remainingDaysDialogLibrary);
        textViewMaxDays = (CustomTextView) view.findViewById(R.id.maxDialogLibrary);
        buttonClose = (Button) view.findViewById(R.id.buttonCloseDialogLibrary);
    }
}
