/*
 * Date picker dialog that starts with the soft keyboard hidden and skips the parent's stop
 * handling.
 */
package com.zennenor.android.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class SoftInputDatePickerDialog extends DatePickerDialog {

    public SoftInputDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The empty body means DatePickerDialog's own onStop does not run when the dialog stops.
     */
    @Override
    protected void onStop() {
    }

}
