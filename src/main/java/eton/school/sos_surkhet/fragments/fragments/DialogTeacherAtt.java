/*
 * Edits the remark of one row in a list that the caller owns. The caller passes its list, the
 * row's position, and the name and date to show. Add writes a non-empty remark into that row
 * through setComment and closes the dialog; Cancel only closes it. The change is made on the
 * caller's list object in place, and nothing else is notified.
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
import android.widget.EditText;

import eton.school.sos_surkhet.DTOs.StudentListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

@SuppressLint("ValidFragment")
public class DialogTeacherAtt extends DialogFragment implements View.OnClickListener {

    /**
     * The caller's own list; the chosen entry is changed in place.
     */
    private List<StudentListDto> studentList;
    private View view;
    private Button buttonAdd, buttonCancel;
    private EditText editTextRemarks;
    private CustomTextView textViewName, textViewDate;
    private String name, date, id;
    /**
     * Index into studentList of the row being edited; it must be in range, or get throws when Add
     * is tapped.
     */
    private int position;

    public DialogTeacherAtt() {
    }

    /**
     * Values are kept only in fields, not in the fragment's arguments.
     */
    public DialogTeacherAtt(List<StudentListDto> studentList, String name, String date, String id, int position) {
        this.name = name;
        this.date = date;
        this.id = id;
        this.position = position;
        this.studentList = studentList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost the caller's list, which the caller loads
        // again: it closes, and the row is tapped again.
        if (studentList == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_dialog_teacher_att, container);

        initializeUIElements();
        // The trailing dash joins the name to the date shown beside it.
        textViewName.setText(name + " - ");
        textViewDate.setText(date);

        buttonAdd.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        return view;
    }

    private void initializeUIElements() {
        textViewName = (CustomTextView) view.findViewById(R.id.nameDialogAtt);
        textViewDate = (CustomTextView) view.findViewById(R.id.dateDialogAtt);
        editTextRemarks = (EditText) view.findViewById(R.id.editTextDialogAtt);
        buttonAdd = (Button) view.findViewById(R.id.buttonAddDialogAtt);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancelDialogAtt);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.buttonAddDialogAtt:
                String remarks = editTextRemarks.getText().toString();
                // An empty remark shows an error and keeps the dialog open; text made only of
                // spaces still counts as a remark.
                if (remarks.equals("")) {
                    editTextRemarks.setError("Remarks missing");
                } else {
                    studentList.get(position).setComment(remarks);
                    dismiss();
                }

                break;
            case R.id.buttonCancelDialogAtt:
                dismiss();
                break;
        }
    }
}
