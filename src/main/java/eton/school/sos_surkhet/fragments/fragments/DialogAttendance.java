/*
 * Shows an attendance title and text in a title-less dialog whose one button closes it. The
 * constructor keeps both strings in plain fields, and onCreateView copies them into the views.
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
public class DialogAttendance extends DialogFragment implements View.OnClickListener {

    private CustomTextView textViewTitle, textViewContent;
    private Button buttonClose;
    private View view;
    String title, content;

    /**
     * Values are held in fields rather than the arguments Bundle, so they exist only on the
     * instance built with this constructor.
     */
    public DialogAttendance(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed before the layout is inflated, since a window feature must
        // be requested before content is attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_attendance_dialog, container);
        initializeUIElements();
        textViewTitle.setText(title);
        textViewContent.setText(content);
        buttonClose.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private void initializeUIElements() {
        textViewTitle = (CustomTextView) view.findViewById(R.id.titleDialogAtt);
        textViewContent = (CustomTextView) view.findViewById(R.id.contentDialogAtt);
        buttonClose = (Button) view.findViewById(R.id.buttonCloseDialogAtt);
    }
}
