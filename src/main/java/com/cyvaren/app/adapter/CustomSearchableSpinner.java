/*
 * Wraps the library's searchable spinner so a quick second tap does not reopen it, using one
 * static flag shared by every instance. An ACTION_UP with the flag clear sets it and passes the
 * touch to the library. An ACTION_UP with the flag set only clears it. Every other event is
 * consumed and schedules a clear 500 ms later.
 */
package com.cyvaren.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

public class CustomSearchableSpinner extends SearchableSpinner implements Parcelable {


    public static boolean isSpinnerDialogOpen;

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Example: tap one opens the spinner and sets the flag. A second tap whose up comes within 500
     * ms of its down is swallowed and clears the flag; a slower one opens it again.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (!isSpinnerDialogOpen) {
                isSpinnerDialogOpen = true;
                return super.onTouch(view, motionEvent);
            } else {
                isSpinnerDialogOpen = false;
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isSpinnerDialogOpen = false;
            }
        }, 500);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
