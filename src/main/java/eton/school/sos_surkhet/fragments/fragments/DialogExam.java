/*
 * Shows an exam's subject, date and time in a title-less dialog whose single button dismisses it.
 * The three-argument constructor stores the strings in the fragment arguments. onCreateView reads
 * them back and writes each one unchanged to its text view.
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
public class DialogExam extends DialogFragment implements View.OnClickListener {

    private CustomTextView textViewSubject, textViewDate, textViewTime;
    private Button buttonClose;
    private View view;
    String subject, date, time;

    public DialogExam() {
    }

    /**
     * Putting the values in the arguments Bundle lets onCreateView read them through getArguments
     * under the same three keys.
     */
    public DialogExam(String subject, String date, String time) {
        Bundle arguments = new Bundle();
        arguments.putString("subject", subject);
        arguments.putString("date", date);
        arguments.putString("time", time);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        subject = getArguments().getString("subject");
        date = getArguments().getString("date");
        time = getArguments().getString("time");
        // requestFeature runs before any content is attached, which the window requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_exam_dialog, container);
        initializeUIElements();
        textViewSubject.setText(subject);
        textViewDate.setText(date);
        textViewTime.setText(time);
        buttonClose.setOnClickListener(this);
        return view;
    }

    /**
     * The close button is the only view given this listener, so any click dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    private void initializeUIElements() {
        textViewSubject = (CustomTextView) view.findViewById(R.id.subjectDialogExam);
        textViewDate = (CustomTextView) view.findViewById(R.id.dateDialogExam);
        textViewTime = (CustomTextView) view.findViewById(R.id.timeDialogExam);
        buttonClose = (Button) view.findViewById(R.id.buttonCloseExamDialog);
    }
}
