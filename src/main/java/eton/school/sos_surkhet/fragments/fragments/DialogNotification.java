/*
 * Tells the user how many new notifications there are and offers to open them. The count string
 * travels in the fragment arguments. Yes replaces the activity's container with a MyNotifications
 * fragment and closes the dialog, while Cancel only closes it.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

@SuppressLint("ValidFragment")
public class DialogNotification extends DialogFragment implements View.OnClickListener {

    private CustomTextView textViewMessage;
    private Button buttonYes, buttonCancel;
    private View view;
    private String message;

    public DialogNotification() {
    }

    /**
     * message is placed inside a fixed sentence, so "5" is shown as "Your have 5 new
     * notifications".
     */
    public DialogNotification(String message) {
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        message = getArguments().getString("message");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_dialog_notification, container);
        initializeUIelemts();
        textViewMessage.setText("Your have " + message + " new notifications");
        buttonYes.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        return view;
    }

    private void initializeUIelemts() {
        textViewMessage = (CustomTextView) view.findViewById(R.id.messageNotDialog);
        buttonYes = (Button) view.findViewById(R.id.buttonYesDialogNot);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancelDialogNot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonYesDialogNot:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // This replace adds no back-stack entry, so Back does not return to the fragment
                // that was in the container.
                fragmentManager.beginTransaction().replace(R.id.container, new MyNotifications()).commit();
                // The dialog is dismissed after the transaction is committed, so it closes over
                // the new fragment.
                dismiss();
                break;
            case R.id.buttonCancelDialogNot:
                dismiss();
                break;
        }

    }

}
