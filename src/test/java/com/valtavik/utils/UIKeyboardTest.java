/*
 * Tests the activity's UIKeyboard, which shows a text field in a dialog over the game, and also
 * tests UIDatePicker. A show helper opens the field with fixed text, colour, length limit and
 * bounds. It idles the main looper so the posted UI work runs, then takes the EditText out of the
 * latest dialog. Listeners set in setUp append to one shared event list, so tests can check the
 * exact order of state, key, touch and date callbacks.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIKeyboardTest {
    private MainActivity activity;
    private UIKeyboard keyboard;
    /**
     * State changes, special keys and touches, in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every text the field reports, including the one it starts with.
     */
    private final List<String> texts = new ArrayList<>();
    private final UIKeyboard.SpecialKeyListener keys = new UIKeyboard.SpecialKeyListener() {
        public void enter() { events.add("enter"); }
        public void back() { events.add("back"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        keyboard = activity.getKeyboard();
        keyboard.setKeyboardStateChangedListener(shown -> events.add("state " + shown));
        keyboard.setTouchEventListener((action, x, y, dx, dy) -> events.add("touch " + action + " " + x));
    }

    private EditText show(int inputMode, boolean clearable, boolean rtl) {
        // Text size 20, the mode, initial text "hi", a colour, the key listener, a length limit of
        // 5, the text listener, then x 10, y 20, width 300 and height 50, followed by the
        // clearable and right-to-left flags.
        keyboard.show(20f, inputMode, "hi", "#336699", keys, 5, texts::add,
                10, 20, 300, 50, clearable, rtl);
        // The dialog and its field exist only after the work that show posted has run on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field is the first child of the first child of the dialog's content view; a change
        // to that layout breaks this lookup.
        return (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showSetsTheFieldForEachInputMode() {
        int[][] expected = {
                {InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_DONE},
                {InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE},
                {InputType.TYPE_TEXT_VARIATION_NORMAL, EditorInfo.IME_ACTION_SEND},
                {InputType.TYPE_TEXT_VARIATION_NORMAL, EditorInfo.IME_ACTION_DONE},
                {InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_DONE},
                {InputType.TYPE_TEXT_VARIATION_NORMAL, EditorInfo.IME_ACTION_DONE}};
        // Mode 99 is not one of the known modes and gets the same plain text field as mode 3.
        int[] modes = {0, 1, 2, 3, 4, 99};
        for (int i = 0; i < modes.length; i++) {
            EditText field = show(modes[i], true, false);
            int type = field.getInputType();
            // Number mode is checked on its class bits; the other modes are checked on their
            // variation bits.
            assertEquals(expected[i][0], i == 4 ? type & InputType.TYPE_MASK_CLASS : type & InputType.TYPE_MASK_VARIATION);
            assertEquals(expected[i][1], field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            // A clearable field is single line in every mode tried.
            assertEquals(0, type & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        // Without the clear button, mode 3 becomes a multi-line field.
        assertTrue((show(3, false, false).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
    }

    @Test
    public void textFieldReportsTextEnterAndStateAndMoves() {
        EditText field = show(3, true, true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("hi", field.getText().toString());
        assertEquals(20f, field.getTextSize(), 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        // Clearable and right-to-left: the 40 px clear button sits on the left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, field.getLayoutDirection());
        // The clear button takes 40 px at height 50: the left margin is x 10 plus 40, and the
        // width is 300 minus 40.
        assertEquals(50, params.leftMargin);
        assertEquals(260, params.width);
        // Eight characters are cut to the field's limit of 5, giving "abcde".
        keyboard.setText("abcdefgh");
        keyboard.moveTextFieldTo(0, 100, 500, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abcde", field.getText().toString());
        assertEquals(100, params.topMargin);
        // At height 60 the clear button takes 48 px, so the width becomes 452.
        assertEquals(500 - 48, params.width);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        keyboard.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // One Done action gives exactly one enter, and hide reports the keyboard as hidden.
        assertEquals(List.of("state true", "enter", "state false"), events);
        // The starting text "hi" is reported, and the last report is the truncated text.
        assertTrue(texts.contains("hi"));
        assertEquals("abcde", texts.get(texts.size() - 1));
    }

    @Test
    public void backIsReportedOncePerPress() {
        EditText field = show(3, true, false);
        // A down and up pair of Back presses gives a single back event.
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("state true", "back"), events);
    }

    @Test
    public void hardwareEnterIsReportedOncePerPress() {
        for (boolean singleLine : new boolean[] {true, false}) {
            EditText field = show(3, singleLine, false);
            // A down and up pair of Enter presses gives a single enter, for the single-line field
            // and for the multi-line one alike.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals(List.of("state true", "enter", "enter"), events);
    }

    @Test
    public void aTouchHeldAtDismissalEndsOnce() {
        show(3, true, false);
        long now = SystemClock.uptimeMillis();
        // A press at x 5 on the dialog goes to the touch listener as action 0.
        ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 7, 0));
        // Hiding while the touch is held ends it with action 1 at the same x, before the state
        // change; the next show and hide send no further touch.
        keyboard.hide();
        show(3, true, false);
        keyboard.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("state true", "touch 0 5.0", "touch 1 5.0", "state false", "state true", "state false"), events);
        // The game clears its touch listener while a touch is held, then sets it again.
        show(3, true, false);
        ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 7, 0));
        // With no listener at hide time, the held touch's end is never sent later; the slice
        // checked shows no action 1.
        keyboard.setTouchEventListener(null);
        keyboard.hide();
        keyboard.setTouchEventListener((action, x, y, dx, dy) -> events.add("touch " + action + " " + x));
        show(3, true, false);
        keyboard.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("state true", "touch 0 5.0", "state false", "state true", "state false"), events.subList(6, 11));
    }

    @Test
    public void keyboardRectIsReportedWhileShownAndClosedOnStop() {
        List<int[]> rects = new ArrayList<>();
        keyboard.setKeyboardRectChangedListener((x, y, w, h) -> rects.add(new int[] {x, y, w, h}));
        show(3, true, false);
        // A global layout pass is what sends the keyboard rectangle to the listener.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(rects.isEmpty());
        keyboard.hide();
        shadowOf(Looper.getMainLooper()).idle();
        int[] last = rects.get(rects.size() - 1);
        int[] screen = keyboard.getScreenRectWrapper();
        // After hide, the last rectangle has height 0 and sits at the bottom edge of the screen
        // rectangle.
        assertEquals(0, last[3]);
        assertEquals(screen[3], last[1]);
    }

    @Test
    public void datePickerReportsAChangedDayKeepingTheTimeAndEndsOnCancel() {
        // A timestamp in seconds, which the picker shows as day 10.
        long noonJan10 = 1704888000L;
        UIDatePicker.show(noonJan10, stamp -> events.add("date " + stamp), () -> events.add("end"));
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(10, dialog.getDatePicker().getDayOfMonth());
        // Moving one day ahead and confirming reports the old stamp plus 86400 seconds, so the
        // time of day is kept.
        dialog.updateDate(2024, 0, 11);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UIDatePicker.show(noonJan10, stamp -> events.add("date " + stamp), () -> events.add("end"));
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling ends the second picker without reporting a date.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        UIDatePicker.hide();
        // One date and two ends in total; the hide afterwards adds nothing.
        assertEquals(List.of("date " + (noonJan10 + 86400), "end", "end"), events);
    }
}
