/*
 * Edits the theory mark of one row in the caller's MarksDto list, and the practical mark when the
 * subject has one. onCreateView picks the controls. With practical marks, the per-field add and
 * cancel buttons are hidden and the confirm-both and cancel-both pair is shown. Without them, the
 * practical field, its buttons and the cancel-both button are hidden. isWrong checks each accepted
 * entry against its full mark before the entry is written into the row in place. The whole list is
 * then passed to the fragment tagged "tag" through updateMarksList, and the dialog closes.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import eton.school.sos_surkhet.DTOs.MarksDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;

import java.util.List;

@SuppressLint("ValidFragment")
public class DialogUploadMarks extends DialogFragment implements View.OnClickListener {

    /**
     * The caller's list; rows are changed in place and the same object is passed back through
     * updateMarksList.
     */
    private List<MarksDto> marksList;
    private View view;
    private Button buttonAdd, buttonAddprac, buttonCancel, buttonCancelPrac, confirmBothMarks, disconfirmBothMarks;
    private EditText editTextMarks, editTextPracMarks;
    private CustomTextView textViewName, textViewDate;
    private String name, marks, id;
    String practicleMarks;
    /**
     * Index of the row being edited; it must be in range for marksList.
     */
    private int position;
    private Context context;
    /**
     * Chooses the layout in onCreateView: true shows both fields and the confirm-both and
     * cancel-both pair.
     */
    private boolean boolpracticleMarks;
    /**
     * Upper limits for isWrong: theoryFull applies to editTextMarks and pracFull to
     * editTextPracMarks.
     */
    double theoryFull, pracFull;

    public DialogUploadMarks() {
    }

    /**
     * Everything is kept in fields, not in the fragment's arguments.
     */
    public DialogUploadMarks(Context context, List<MarksDto> marksList, String name, String marks, String markId, int position, boolean hasPracticalMarks,
                             String practiclemarks, double theoryFull, double pracFull) {
        this.name = name;
        this.marks = marks;
        this.id = markId;
        this.practicleMarks = practiclemarks;
        this.position = position;
        this.marksList = marksList;
        this.context = context;
        this.boolpracticleMarks = hasPracticalMarks;
        this.theoryFull = theoryFull;
        this.pracFull = pracFull;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost the caller's list, which the caller loads
        // again: it closes, and the row is tapped again.
        if (marksList == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_dialog_upload_marks, container);

        initializeUIElements();
        textViewName.setText(name);
        // Prefilled with the current marks so an unchanged value can be confirmed as it is.
        editTextMarks.setText(marks);
        if (boolpracticleMarks) {
            editTextPracMarks.setText(practicleMarks);
            confirmBothMarks.setVisibility(View.VISIBLE);
            disconfirmBothMarks.setVisibility(View.VISIBLE);

            buttonAdd.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            buttonAddprac.setVisibility(View.GONE);
            buttonCancelPrac.setVisibility(View.GONE);

        } else {
            editTextPracMarks.setVisibility(View.GONE);
            buttonAddprac.setVisibility(View.GONE);
            buttonCancelPrac.setVisibility(View.GONE);
            disconfirmBothMarks.setVisibility(View.GONE);
        }

        buttonAdd.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonAddprac.setOnClickListener(this);
        buttonCancelPrac.setOnClickListener(this);
        confirmBothMarks.setOnClickListener(this);
        disconfirmBothMarks.setOnClickListener(this);

        return view;
    }

    private void initializeUIElements() {
        textViewName = (CustomTextView) view.findViewById(R.id.nameDialogAtt);
        textViewDate = (CustomTextView) view.findViewById(R.id.dateDialogAtt);
        editTextMarks = (EditText) view.findViewById(R.id.editTextDialogAtt);
        buttonAdd = (Button) view.findViewById(R.id.buttonAddDialogAtt);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancelDialogAtt);
        editTextPracMarks = (EditText) view.findViewById(R.id.editTextDialogAtt2);
        buttonAddprac = (Button) view.findViewById(R.id.buttonAddDialogAtt2);
        buttonCancelPrac = (Button) view.findViewById(R.id.buttonCancelDialogAtt2);
        confirmBothMarks = (Button) view.findViewById(R.id.confrimBoth);
        disconfirmBothMarks = (Button) view.findViewById(R.id.cancelBoth);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both fields are read on every click, even for buttons that use only one of them.
        String marksEntered = editTextMarks.getText().toString();
        String pracMarksEntered = editTextPracMarks.getText().toString();

        switch (id) {
            case R.id.buttonAddDialogAtt:
                if (marksEntered.equals("")) {
                    editTextMarks.setError("Marks missing");
                } else {
                    // Only an upper bound is checked, and a value equal to the full mark passes.
                    // With theoryFull 100, "100" is accepted and "100.5" or "." is rejected.
                    if (isWrong(marksEntered, theoryFull)) {
                        editTextMarks.setError("Wrong input");

                    } else {
                        // The row is changed first, then the list goes to the fragment found under
                        // the tag "tag"; that lookup must return an UploadMarks2, or the cast
                        // throws.
                        marksList.get(position).setMarks(marksEntered);
                        ((UploadMarks2) getActivity().getSupportFragmentManager().findFragmentByTag("tag")).updateMarksList(marksList);
                        dismiss();
                    }

                }

                break;
            case R.id.buttonCancelDialogAtt:
                dismiss();
                break;
            case R.id.buttonAddDialogAtt2:
                if (pracMarksEntered.equals("")) {
                    editTextPracMarks.setError("Marks missing");
                } else {
                    // Same rule as for theory, against pracFull: with pracFull 25, "25" and "0"
                    // are accepted and "26" is rejected.
                    if (isWrong(pracMarksEntered, pracFull)) {
                        editTextPracMarks.setError("Wrong input");

                    } else {
                        marksList.get(position).setPracticalmarks(pracMarksEntered);
                        ((UploadMarks2) getActivity().getSupportFragmentManager().findFragmentByTag("tag")).updateMarksList(marksList);
                        dismiss();
                    }
                }
                break;
            case R.id.buttonCancelDialogAtt2:
                dismiss();
                break;
            case R.id.confrimBoth:
                // Both fields must be filled; otherwise nothing is written and the dialog stays
                // open.
                if (!marksEntered.equals("") && !pracMarksEntered.equals("")) {
                    // If either value fails, neither is written, so this button never changes just
                    // one of the two marks.
                    if (isWrong(marksEntered, theoryFull) || isWrong(pracMarksEntered, pracFull)) {
                        Toast.makeText(getActivity(), "Please check the full marks, Invalid marks entry!!", Toast.LENGTH_SHORT).show();

                    } else {
                        marksList.get(position).setMarks(marksEntered);
                        marksList.get(position).setPracticalmarks(pracMarksEntered);
                        ((UploadMarks2) getActivity().getSupportFragmentManager().findFragmentByTag("tag")).updateMarksList(marksList);
                        dismiss();
                    }

                } else {
                    Toast.makeText(getActivity(), "Marks are missing!!", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.cancelBoth:
                dismiss();
                break;
            // Any other clicked view closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    /**
     * Whether the entered text is no number (e.g. a lone ".") or a number above the full marks.
     */
    private static boolean isWrong(String entered, double full) {
        try {
            // Double.parseDouble accepts surrounding spaces and exponent forms, so with full 100 "
            // 50 " and "5e1" pass while "5e3" is rejected.
            return Double.parseDouble(entered) > full;
        } catch (NumberFormatException e) {
            return true;
        }
    }

}
