/*
 * Clicks a BirthdayChoiceView inside a Robolectric activity and finds the three NumberPickers in
 * the AlertDialog it opens. It checks that the positive button passes the picked date to both the
 * listener and the view. It also checks that the negative button leaves the confirmed date in
 * place.
 */
package com.zenlalio.android.health.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zenlalio.android.health.HealthTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(HealthTestRunner.class)
public class BirthdayChoiceViewTest {

    /**
     * A depth-first walk of the view tree that collects NumberPickers in child order. The test
     * takes that order to be year, month, day.
     */
    private static void findPickers(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findPickers(group.getChildAt(i), pickers);
            }
        }
    }

    @Test
    public void theDialogSetsTheBirthdayOnConfirmOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BirthdayChoiceView view = new BirthdayChoiceView(activity);
        // Holds the year, month and day the listener last received; all three stay zero until a
        // confirm.
        final int[] set = new int[3];
        view.setOnDataSetChangeListener(new BirthdayChoiceView.OnBirthdaySetListener() {
            @Override
            public void onDateSet(BirthdayChoiceView userChoiceView, int year, int month, int day) {
                set[0] = year;
                set[1] = month;
                set[2] = day;
            }
        });

        view.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        findPickers(dialog.getWindow().getDecorView(), pickers);
        assertEquals(3, pickers.size());
        // The year picker opens at 1980 when no birthday has been set yet.
        assertEquals(1980, pickers.get(0).getValue());

        pickers.get(0).setValue(1990);
        pickers.get(1).setValue(7);
        pickers.get(2).setValue(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handling runs through a posted message, so the looper must idle before the
        // dismiss and the listener call have happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1990, set[0]);
        assertEquals(15, set[2]);
        // The picker value 7 shows as "07", so the month picker counts from 1 and the string pads
        // it.
        assertEquals("1990-07-15", view.getBirthdayString());

        // the dialog opens on the set date; cancel keeps it
        view.performClick();
        // The same dialog is reused: the pickers found on the first opening now show the confirmed
        // year 1990.
        assertEquals(1990, pickers.get(0).getValue());
        pickers.get(0).setValue(2000);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // 2000 was only set on the picker, so cancelling leaves the string at the date confirmed
        // earlier.
        assertEquals("1990-07-15", view.getBirthdayString());
    }
}
