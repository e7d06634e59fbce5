/*
 * Checks the soft keyboard proxy. Showing it fills its hidden text field with the given text and
 * input type. Typed, erased and backspaced text and the Enter key are reported to native code.
 * Global layout changes become keyboard show and hide reports, based on how far the display height
 * shrinks, and these stop once the activity is destroyed.
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.talrevex.common.SoftKeyboardProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardProxyTest
{
    @Rule
    public NativeOutput mNative = new NativeOutput();

    @Test
    public void showEditAndHideReportTheTextAndKeys()
    {
        ZiHunApp app = Robolectric.buildActivity(ZiHunApp.class).setup().get();
        SoftKeyboardProxy keyboard = getField(app, "mSoftKeyboard");
        // The proxy's EditText, which the test edits directly as a keyboard would.
        EditText field = getField(keyboard, "mTextInputWidget");
        mNative.clear();

        keyboard.show("ab", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("ab", field.getText().toString());
        // The cursor is expected at the end of the shown text.
        assertEquals(2, field.getSelectionStart());
        // Type 0 is expected to give plain text without suggestions, 2 a number field, and an
        // unknown value such as 42 plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
        // Setting the initial text is expected not to be reported as typing.
        assertEquals("", mNative.text());

        field.getText().append("c");
        mNative.assertLine("SoftKeyboardProxy.JNIonInputText(c)");
        field.getText().delete(1, 3);
        // Deleting the range 1 to 3 of "abc" removes "bc", which is reported as the erased text.
        mNative.assertLine("SoftKeyboardProxy.JNIonTextErase(bc)");
        field.getText().clear();
        mNative.clear();
        // With the field empty, a delete key is expected to be reported as one backward deletion.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        mNative.assertLine("SoftKeyboardProxy.JNIonDeleteBackward(1)");

        // Enter is expected to be consumed, to hide the field and to report the keyboard as
        // hidden.
        assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, field.getVisibility());
        mNative.assertLine("SoftKeyboardProxy.JNIonKeyboardHide()");

        keyboard.show("", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        keyboard.show("", 42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
    }

    @Test
    public void layoutReportsKeyboardShowWithFirstHeightThenHideUntilDestroyed()
    {
        ActivityController<ZiHunApp> controller = Robolectric.buildActivity(ZiHunApp.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        int rootHeight = decor.getRootView().getHeight();
        mNative.clear();

        // A display 200 pixels shorter than the root view reads as a keyboard of that height. The
        // later 250 still reports 200, the first height seen.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(rootHeight - 200);
        observer.dispatchOnGlobalLayout();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(rootHeight - 250);
        observer.dispatchOnGlobalLayout();
        assertEquals("SoftKeyboardProxy.JNIonKeyboardShow(" + decor.getWidth() + ", 200)\n"
                + "SoftKeyboardProxy.JNIonKeyboardShow(" + decor.getWidth() + ", 200)\n", mNative.text());

        // Restoring the full height is expected to report the keyboard as hidden.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(rootHeight);
        observer.dispatchOnGlobalLayout();
        mNative.assertLine("SoftKeyboardProxy.JNIonKeyboardHide()");

        controller.pause().stop().destroy();
        mNative.clear();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(rootHeight - 200);
        observer.dispatchOnGlobalLayout();
        // After destroy, layout changes are expected to report nothing.
        assertFalse(mNative.text().contains("JNIonKeyboard"));
    }
}
