/*
 * Floats a transparent dialog over an activity that holds a single emoji-capable text field with
 * an optional clear button, so a host can place an editable box at given pixel coordinates and
 * bring up the soft keyboard. Public calls may come from any thread: show, hide, setText and
 * moveTextFieldTo post their work to the UI thread with runOnUiThread. While the dialog is
 * started, a global layout listener on the activity's decor view and on the container measures the
 * area the keyboard covers and reports it through RectChangedListener. Text edits,
 * Enter/Done/Send, Back and touches on the dialog are passed to optional listeners. check() must
 * run before any rectangle is computed, because clipping reads the screen frame it captures.
 */
package com.valtavik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.emoji2.widget.EmojiEditText;

import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;
import com.valtavik.service.ImmersiveModeProvider;
import com.valtavik.text.Emoji;

import java.lang.reflect.Field;

public class UIKeyboard {
    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface KeyboardStateChangedListener { void stateChanged(boolean isShown); }
    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface RectChangedListener { void rectChanged(int x, int y, int width, int height); }
    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface SpecialKeyListener { void enter(); void back(); }
    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface TextChangedListener { void textChanged(String text); }
    /**
     * Action is a TouchAction value; x and y are raw screen coordinates, and dx and dy are only
     * non-zero for moves.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface TouchEventListener { void touch(int action, float x, float y, float dx, float dy); }

    /**
     * Integer codes handed to TouchEventListener.touch, so a host that only knows ints can tell
     * down, up and move apart.
     */
    private enum TouchAction {
        TouchDown(0),
        TouchUp(1),
        Move(2);

        private final int value;
        TouchAction(int val) {
            value = val;
        }
        @SuppressWarnings("unused")
        public int toInt() {
            return value;
        }
    }

    /**
     * Maps the host's integer input mode to EditText input types and IME options.
     */
    private enum InputMode {
        Email(0),
        Password(1),
        Message(2),
        Text(3),
        Numbers(4);

        private final int value;

        InputMode(int val) {
            value = val;
        }

        @SuppressWarnings("unused")
        public static InputMode fromInt(int val) {
            for(InputMode mode : values()) {
                if(mode.value == val)
                    return mode;
            }

            return InputMode.Text;
        }

        /**
         * Builds the input-type bit set for the mode, adding the multi-line flag on request;
         * Numbers ignores the text flags, so a numeric field only gets its class bit plus
         * multi-line when asked.
         */
        public int toInputType(boolean multiLine){
            int result;
            switch (this)
            {
                case Numbers:
                    result = InputType.TYPE_CLASS_NUMBER;
                    break;
                case Email:
                    result = InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    break;
                case Password:
                    result = InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    break;

                case Message:
                    result = InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    break;

                case Text: default:
                    result = InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    break;
            }

            if (multiLine)
                return result | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

            return result;
        }

        /**
         * Both branches set NO_EXTRACT_UI and NO_FULLSCREEN so the keyboard doesn't cover the
         * field with its own full-screen editor in landscape; Message shows a Send key, every
         * other mode shows Done.
         */
        public void setOptions(EditText editText, boolean multiLine) {
            editText.setInputType(toInputType(multiLine));
            switch (this){
                case Message:{
                    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                            | EditorInfo.IME_FLAG_NO_FULLSCREEN
                            | EditorInfo.IME_ACTION_SEND);
                }
                break;

                default:
                    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                            | EditorInfo.IME_FLAG_NO_FULLSCREEN
                            | EditorInfo.IME_ACTION_DONE);
                    break;
            }
        }

    }

    private final Activity activity;
    private final KeyboardDialog dialog;
    private final RelativeLayout container;
    private final EmojiEditText editText;
    private final ImageView clearButton;
    private boolean clearable = false;
    private boolean rtl = false;

    /**
     * Reference frame captured once by check(); every clipped rectangle is measured against its
     * bottom, so it must be non-null before notifyRectChanged, onStop or getScreenRectWrapper run.
     */
    private Rect screenFrame;

    private RectChangedListener rectListener = null;
    private KeyboardStateChangedListener stateListener;
    private SpecialKeyListener keyListener = null;
    private TextChangedListener textListener = null;
    private TouchEventListener touchListener = null;
    /**
     * Last raw touch position while a finger is down, kept so onStop can close an unfinished
     * touch; null when no touch is open.
     */
    private PointF touchPoint = null;
    /**
     * Reused for every getScreenRectWrapper call, so callers that keep the array see it
     * overwritten on the next call.
     */
    private final int[] screenRectBuffer = new int[4];
    /**
     * One listener instance is needed so onStop can remove exactly the object onStart added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * The dialog must exist before the container, which is built on the dialog's context.
     * initWindow runs before setContentView because window features can only be requested before
     * content is set.
     */
    public UIKeyboard(@NonNull Activity unityActivity){
        activity = unityActivity;
        layoutListener = this::notifyRectChanged;
        dialog = new KeyboardDialog();
        container = new KeyboardContainer(dialog.getContext());
        dialog.initWindow();

        Emoji.init(null);
        editText = new EmojiEditText(activity) {
            @Override
            public boolean dispatchKeyEventPreIme(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        handleBack();
                    return true;
                }

                return super.dispatchKeyEventPreIme(event);
            }
        };
        // Removes the emoji-count cap so emoji in long text are still rendered by the emoji
        // library.
        editText.setMaxEmojiCount(Integer.MAX_VALUE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                handleTextChanged(s.toString());
            }
        });
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setLongClickable(true);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setSelectAllOnFocus(true);
        setCursorDrawable(editText);

        // A 1x1 placeholder size; layoutViews sets the real bounds when show or moveTextFieldTo
        // runs.
        container.addView(editText, new RelativeLayout.LayoutParams(1, 1));
        clearButton = new ImageView(activity);
        clearButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        clearButton.setImageResource(R.drawable.clear_text_field);
        clearButton.setOnClickListener(this::onClearClicked);
        container.addView(clearButton, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The container is forced to left-to-right so leftMargin is always measured from the left
        // edge; layoutViews mirrors the field and button for RTL itself.
        ViewCompat.setLayoutDirection(container, ViewCompat.LAYOUT_DIRECTION_LTR);
        dialog.setContentView(container,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Argument order differs between this method and updateTextLayout; the lambda reorders them.
     */
    public void moveTextFieldTo(int x, int y, int width, int height) {
        activity.runOnUiThread(()-> updateTextLayout(width, height, x, y));
    }

    /**
     * Relayouts only when the requested rectangle differs from the field's stored parameters,
     * avoiding redundant layout passes.
     */
    private void updateTextLayout(int width, int height, int x, int y){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        if(params.width != width || params.height != height || params.leftMargin != x || params.topMargin != y) {
            layoutViews(x, y, width, height);
        }
    }

    /**
     * The clear button takes 3/5 of the height plus 1/5 spacing. Example: height 50, width 300, x
     * 100, clearable, LTR: button 40x30, field width 260 at x 100, button at x 360 and y+10; with
     * RTL the field starts at 140 and the button at 100.
     */
    private void layoutViews(int x, int y, int width, int height) {
        int btnHeight = 3 * height / 5;
        int btnSpace = height / 5;
        int btnWidth = btnHeight + btnSpace;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        params.width = width - (clearable ? btnWidth : 0);
        params.height = height;
        params.leftMargin = x + (clearable && rtl ? btnWidth : 0);
        params.topMargin = y;
        editText.setLayoutParams(params);

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
        btnParams.width = btnWidth;
        btnParams.height = btnHeight;
        btnParams.leftMargin = x + (!rtl ? width - btnWidth : 0);
        btnParams.topMargin = y + (height - btnHeight) / 2;
        clearButton.setLayoutParams(btnParams);
    }

    public void setKeyboardRectChangedListener(RectChangedListener listener){
        rectListener = listener;
    }
    public void setKeyboardStateChangedListener(KeyboardStateChangedListener listener){
        stateListener = listener;
    }
    public void setTouchEventListener(TouchEventListener listener){
        touchListener = listener;
    }

    /**
     * Reports the strip below the visible frame, which is the area the keyboard occupies, as x, y,
     * width, height.
     */
    private void notifyRectChanged() {
        @NonNull Rect visibleScreenRect = getVisibleFrame();
        if(rectListener != null){
            final Rect screenRect = clipRectToScreen(visibleScreenRect);
            rectListener.rectChanged(screenRect.left, screenRect.top,
                                     screenRect.right - screenRect.left, screenRect.bottom - screenRect.top);
        }
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // The action bits are masked off so IME flags don't stop Done or Send from matching.
        // A hardware Enter comes as IME_NULL, or on a single-line field as Done or Send, on both key
        // down and key up; only key down counts, so each press reports enter() once.
        int imeAction = actionId & EditorInfo.IME_MASK_ACTION;
        if( ((imeAction == EditorInfo.IME_ACTION_DONE || imeAction == EditorInfo.IME_ACTION_SEND) &&
             (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) ||
           (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)){
            if(keyListener != null)
                keyListener.enter();
            return true;
        }
        return false;
    }

    private void handleBack(){
        if(keyListener != null)
            keyListener.back();
    }

    /**
     * Called from the TextWatcher after every edit, including programmatic setText and the clear
     * button.
     */
    private void handleTextChanged(String value){
        updateClearVisibility(value);
        if(textListener != null)
            textListener.textChanged(value);
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its place and the layout doesn't shift as
     * text appears or disappears.
     */
    private void updateClearVisibility(String value){
        clearButton.setVisibility(clearable && value != null && !value.isEmpty()
                ? View.VISIBLE : View.INVISIBLE);
    }

    private static class KeyboardContainer extends RelativeLayout {
        public KeyboardContainer(Context context) {
            super(context);
        }
    }

    private class KeyboardDialog extends Dialog implements ImmersiveModeProvider.Getter {

        KeyboardDialog() {
            super(activity, R.style.Keyboard_Dialog);
        }

        /**
         * Copies the activity's system UI flags onto the dialog so opening it doesn't bring back
         * the status or navigation bars.
         */
        void initWindow(){
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

                getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

                ImmersiveModeProvider.initFor(this);
                configureWindow();
            }
        }

        void configureWindow(){
            if (getWindow() != null) {
                // ADJUST_NOTHING stops the dialog from being resized by the keyboard; the keyboard
                // area is instead derived from the activity's visible display frame.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                                             WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            handleBack();
        }

        /**
         * Layout listeners are attached before super.onStart so the first layout pass after
         * showing is already reported; then state true is sent.
         */
        @Override
        protected void onStart() {

            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            super.onStart();
            ImmersiveModeProvider.set(this);
            if(stateListener != null)
                stateListener.stateChanged(true);
        }

        @Override
        public void onStop() {
            requestPlayerFocus();

            // A touch still held when the dialog closes is finished with a synthetic TouchUp, so
            // the listener never sees a press that doesn't end; the touch is dropped even when
            // the listener has been cleared meanwhile.
            if(touchPoint != null) {
                if(touchListener != null)
                    touchListener.touch(TouchAction.TouchUp.toInt(), touchPoint.x, touchPoint.y, 0, 0);
                touchPoint = null;
            }

            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

            // Clipping screenFrame against itself gives top equal to bottom, a zero-height
            // rectangle; for a 1080x2340 frame that is (0, 2340, 1080, 0), telling the host the
            // keyboard area is gone.
            if(rectListener != null){
                final Rect screenRect = clipRectToScreen(screenFrame);
                rectListener.rectChanged(screenRect.left, screenRect.top, screenRect.width(), screenRect.height());
            }

            if(stateListener != null)
                stateListener.stateChanged(false);

            super.onStop();
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event){
            if(touchListener == null)
                return super.onTouchEvent(event);

            touchPoint = new PointF(event.getRawX(), event.getRawY());
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_UP: {
                    touchListener.touch(TouchAction.TouchUp.toInt(), touchPoint.x, touchPoint.y, 0, 0);
                    touchPoint = null;
                }
                break;

                case MotionEvent.ACTION_DOWN:{
                    touchListener.touch(TouchAction.TouchDown.toInt(), touchPoint.x, touchPoint.y, 0, 0);
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    // The move delta is the current position minus the oldest sample batched into
                    // this event, in view coordinates, while x and y stay raw screen coordinates;
                    // a move with no history is not reported.
                    if(event.getHistorySize() > 0){
                        touchListener.touch(TouchAction.Move.toInt(), touchPoint.x, touchPoint.y,
                                event.getX()- event.getHistoricalX(0), event.getY()- event.getHistoricalY(0));
                    }
                }
                break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus){
            super.onWindowFocusChanged(hasFocus);
            ImmersiveModeProvider.onWindowFocusChanged(this, hasFocus);
        }
    }

    /**
     * On Q and later the cursor drawable is set directly; earlier versions set the private
     * TextView field holding the cursor resource to 0 by reflection. A missing field or denied
     * access is only logged and the default cursor stays.
     */
    private void setCursorDrawable(EditText editText) {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.setTextCursorDrawable(R.drawable.text_cursor);
            }else {
                Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursor.setAccessible(true);
                cursor.set(editText, 0);
            }
        }
        catch (NoSuchFieldException | IllegalAccessException ex){
            Log.e("" + ex);
        }
    }

    @NonNull
    private Rect getVisibleFrame() {
        @NonNull Rect visibleScreenRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleScreenRect);
        return visibleScreenRect;
    }

    @NonNull
    private Rect clipRectToScreen(@Nullable Rect rect) {
        return rect != null ? new Rect(Math.max(rect.left, screenFrame.left),
                                       Math.min(rect.bottom, screenFrame.bottom),
                                       Math.min(rect.right, screenFrame.right),
                                       screenFrame.bottom) : screenFrame;
    }

    /**
     * Only the first call captures the frame; later calls keep it even if the visible frame has
     * since shrunk.
     */
    public void check() {
        if(screenFrame == null){
            screenFrame = getVisibleFrame();
        }
    }

    public boolean isSoftwareKeyboard(){
       // KEYBOARD_NOKEYS means there is no hardware keyboard.
       return activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Returns left, top, right, bottom (not width and height) of the current keyboard area.
     */
    public int[] getScreenRectWrapper() {
        final @NonNull Rect rect = clipRectToScreen(getVisibleFrame());
        screenRectBuffer[0] = rect.left;
        screenRectBuffer[1] = rect.top;
        screenRectBuffer[2] = rect.right;
        screenRectBuffer[3] = rect.bottom;
        return screenRectBuffer;
    }

    private void requestPlayerFocus(){
        ((MainActivity)activity).requestFocusToPlayer();
    }

    private void dismissAndFocus(){
        dialog.dismiss();
        requestPlayerFocus();
    }

    /**
     * The text listener is cleared at once on the calling thread so edits during dismissal aren't
     * reported; the key listener stays set.
     */
    public void hide() {
        textListener = null;
        activity.runOnUiThread(this::dismissAndFocus);
    }

    private void onClearClicked(View view) {
        editText.setText("");
        editText.setSelection(editText.getText().length());
    }

    /**
     * Listeners are stored on the calling thread before the UI work is posted; all other arguments
     * are applied by applyShow on the UI thread.
     */
    public void show(float fontScale,
                     int inputMode,
                     @NonNull String text,
                     @NonNull String textColor,
                     @Nullable SpecialKeyListener keyListener,
                     int maxLength,
                     @Nullable TextChangedListener textListener,
                     int x, int y, int w, int h,
                     boolean clearable,
                     boolean rtl) {
        this.keyListener = keyListener;
        this.textListener = textListener;

        activity.runOnUiThread(()-> applyShow(inputMode, clearable, textColor, maxLength, text, fontScale, rtl, x, y, w, h));
    }

    /**
     * The dialog is shown first, so onStart attaches the layout listeners before the field is
     * configured.
     */
    private void applyShow(int inputMode,
                           boolean clearable,
                           @NonNull String textColor,
                           int maxLength,
                           @NonNull String text,
                           float fontScale, boolean rtl,
                           int x, int y, int w, int h){
        dialog.show();

        // A clearable field is single-line and a non-clearable one is multi-line.
        InputMode.fromInt(inputMode).setOptions(editText, !clearable);

        editText.setOnEditorActionListener(this::onEditorAction);

        // Color.parseColor throws IllegalArgumentException on an unrecognised color string, which
        // stops the rest of this setup.
        editText.setTextColor(Color.parseColor(textColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.getTextCursorDrawable().setTint(Color.parseColor(textColor));
        }
        clearButton.setColorFilter(Color.parseColor(textColor));
        InputFilter[] filterArray = new InputFilter[1];
        // Replaces any earlier filters with just the length limit.
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);

        // This already runs on the UI thread, so runOnUiThread in setText runs the update
        // immediately rather than later.
        setText(text);
        // fontScale is used directly as a pixel text size.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontScale);
        editText.setPadding(0, 0, 0, 0);
        editText.requestFocus();
        editText.requestFocusFromTouch();
        editText.setSelection(editText.getText().length());

        editText.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        this.clearable = clearable;
        this.rtl = rtl;
        layoutViews(x, y, w, h);
        // Needed because the TextWatcher fired during setText above used the previous clearable
        // value.
        updateClearVisibility(editText.getText().toString());
    }

    public void setText(String text){
        activity.runOnUiThread(()->setTextInternal(text));
    }

    private void setTextInternal(String text){
        // Skipping identical text avoids resetting the selection and firing a redundant
        // textChanged; text must be non-null.
        if(!text.equals(editText.getText().toString())) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
    }
}
