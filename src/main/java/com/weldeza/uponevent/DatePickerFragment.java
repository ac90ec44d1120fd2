/*
 * Wraps the platform date picker in a DialogFragment. newInstance stores the listener, and
 * onCreateDialog builds the dialog on today's date, so a picked date goes straight to that
 * listener. The listener is set only through newInstance.
 */
package com.weldeza.uponevent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * A date picker dialog that opens on today's date and hands the picked date to the given listener.
 */
public class DatePickerFragment extends DialogFragment {

    // Not saved: a fragment recreated by the system (e.g. on rotation) has no listener.
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener onDateSetListener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.onDateSetListener = onDateSetListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, as DatePickerDialog expects, so it is passed through
        // unchanged.
        return new DatePickerDialog(getActivity(), onDateSetListener,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
