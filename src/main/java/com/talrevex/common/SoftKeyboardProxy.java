/*
 * Bridges Android's soft keyboard to native code through a hidden single-line EditText that
 * replaces the activity's content view. Show and hide run on the handler's thread: show loads
 * preset text and a keyboard type into the field, focuses it and asks the input method to open.
 * The text watcher and key listener forward typed, erased and backspace input to native code. A
 * global layout listener compares the window's visible frame with the root height to detect the
 * keyboard opening or closing. The status and soft button bar heights, measured once in the
 * constructor, are the threshold for that test.
 */
package com.talrevex.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class SoftKeyboardProxy {

    private Handler      mHandler  = new Handler();
    private EditText     mTextInputWidget;
    /**
     * Raised only while show loads preset text, so the watcher does not report that text to native
     * code as typed or erased.
     */
    private boolean      mIsShowCalled = false;
	private boolean      mIsActivating = false;
	private int          mStatusBarHeight = 0;
	private int          mKeyboardHeight = 0;
	private int          mSoftButtonsBarHeight = 0;
	private boolean      mIsShowKeyboard = false;
    private Activity     mActivity;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Suppressed during show so replacing the old field text is not sent as an erase.
            if (mIsShowCalled)
                return;

            // count is the number of characters about to be replaced, so a replacement reports the
            // old characters here and the new ones in onTextChanged.
            if (count > 0)
                JNIonTextErase(s.subSequence(start, start + count).toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsShowCalled)
                return;

            if (count > 0)
                JNIonInputText(s.subSequence(start, start + count).toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hide();
                    return true;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // With an empty field there is nothing local for the watcher to report, so the
                    // backspace is passed to native code as one backward delete.
                    if (mTextInputWidget.getText().length() == 0) {
						JNIonDeleteBackward(1);
                    }
                }
            }

            // Returning false lets the EditText still handle other keys and the DEL key itself.
            return false;
        }
    };

    // Tracks soft keyboard visibility from the visible display frame.
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
        	
        	Rect visibleRect = new Rect();

            View decorView = mActivity.getWindow().getDecorView();
        	decorView.getWindowVisibleDisplayFrame(visibleRect);
            
            int rootHeight = decorView.getRootView().getHeight();
    
        	// Height hidden from the window, which includes system bars: for example root 1920,
        	// frame top 72 and bottom 1920 gives 72, while an 800-pixel keyboard moves bottom to
        	// 1120 and gives 872.
        	int keyboardHeight = rootHeight - (visibleRect.bottom - visibleRect.top);

        	// Remember the first height larger than the status and soft button bars.
			if (mKeyboardHeight == 0 && keyboardHeight > (mStatusBarHeight + mSoftButtonsBarHeight))
			{
				// Only the first qualifying height is kept, so later show reports send this cached
				// height rather than the current one.
				mKeyboardHeight = keyboardHeight;
			}

			if (mIsShowKeyboard) {
				// A hidden height no larger than the bars, such as 72 against a 72-pixel status
				// bar, counts as no keyboard.
				if (keyboardHeight <= (mStatusBarHeight + mSoftButtonsBarHeight)) {
					mIsShowKeyboard = false;
					JNIonKeyboardHide();
				} else {
					// Still open but the layout changed, so the show event is repeated with the
					// current width.
					JNIonKeyboardShow(decorView.getWidth(), mKeyboardHeight);
				}
			} else {
				if (keyboardHeight <= (mStatusBarHeight + mSoftButtonsBarHeight))
					;
				else {
					mIsShowKeyboard = true;
					JNIonKeyboardShow(decorView.getWidth(), mKeyboardHeight);
				}
			}
			
			mIsActivating = false;
        }
    };

    public SoftKeyboardProxy(Activity a) {
        mActivity = a;

        // Native state is set up before any listener can call into it.
        JNIInit();

        LinearLayout layout = new LinearLayout(mActivity);

        mTextInputWidget = new EditText(mActivity);
        mTextInputWidget.setSingleLine();

        layout.addView(mTextInputWidget);

        // Replaces the activity's content view, so only this layout with the field is shown in the
        // window.
        a.getWindow().setContentView(layout);
    	// Keeps the keyboard from opening on its own when the window gains focus; only show opens
    	// it.
    	a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The field stays invisible until show; it is only a sink for keyboard input.
        mTextInputWidget.setVisibility(View.INVISIBLE);
        mTextInputWidget.addTextChangedListener(mTextWatcher);
        mTextInputWidget.setOnKeyListener(mKeyListener);

        mTextInputWidget.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        
        // Bar heights must be known before the layout listener is added, since its threshold is
        // their sum.
        mStatusBarHeight = getStatusBarHeight(mActivity.getApplicationContext());
        mSoftButtonsBarHeight = getSoftButtonsBarHeight(mActivity);
        
        a.getWindow().
				getDecorView().
				getViewTreeObserver().
				addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    final int itDefault = 0;
    final int itNumbersAndPunc = 1;
    final int itNumberPad = 2;
    final int itPhonePad = 3;
    final int itEmailAddress = 4;
    final int itDecimalPad = 5;

    public void show(final String iText, final int iInputType) {
        // Handler was built with no arguments, so this runs on the looper of the thread that
        // constructed the proxy, whatever thread calls show.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int inputType;

                // Codes 0 to 5 select a keyboard type; any other value falls back to plain text.
                switch (iInputType) {
                    case itDefault:
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        break;
                    case itNumbersAndPunc:
                        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                        break;
                    case itNumberPad:
                        inputType = InputType.TYPE_CLASS_NUMBER;
                        break;
                    case itPhonePad:
                        inputType = InputType.TYPE_CLASS_PHONE;
                        break;
                    case itEmailAddress:
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                    case itDecimalPad:
                        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                        break;
                    default:
                        inputType = InputType.TYPE_CLASS_TEXT;
                }

                mIsShowCalled = true;
                mTextInputWidget.setText(iText);
                // Places the caret after the preset text so typing appends to it.
                mTextInputWidget.setSelection(iText.length(), iText.length());
                mIsShowCalled = false;

                mTextInputWidget.setInputType(inputType);
                mTextInputWidget.setVisibility(View.VISIBLE);
                mTextInputWidget.requestFocus();

                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The field must be visible and focused before the input method will attach to it.
                imm.showSoftInput(mTextInputWidget, 0);
                
                mIsActivating = true;
            }
        });
    }

    public void hide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTextInputWidget.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTextInputWidget.getWindowToken(), 0);
                
                mIsActivating = true;
                
                // Reports hide directly rather than waiting for the layout listener to see the
                // frame grow.
                JNIonKeyboardHide();
            }
        });
    }
    
	public void onDestroy()
	{
		// removeOnGlobalLayoutListener exists only from API 16, so older releases use the earlier
		// name.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mActivity.getWindow().
				getDecorView().
				getViewTreeObserver().
				removeGlobalOnLayoutListener(mGlobalLayoutListener);
		} else {
			mActivity.getWindow().
	                getDecorView().
	                getViewTreeObserver().
	                removeOnGlobalLayoutListener(mGlobalLayoutListener);
		}
	}

	public static int getStatusBarHeight(Context context){    
		int height = 0;    
		try {    
			// Reads the status bar dimension resource id by reflection; any failure is printed and
			// leaves the height at 0.
			Class c = Class.forName("com.android.internal.R$dimen");    
			Object obj = c.newInstance();    
			Field field = c.getField("status_bar_height");    
			int resourceId = Integer.parseInt(field.get(obj).toString());    
			height = context.getResources().getDimensionPixelSize(resourceId);
		} catch(Exception e1) {    
			e1.printStackTrace();    
		}    
		return height;   
	}
	
	public static int getSoftButtonsBarHeight(Activity activity) {

		// getRealMetrics exists from API 17, so older releases report no soft button bar.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){

			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// getMetrics excludes the navigation bar, while getRealMetrics covers the whole
			// screen; for example 1920 real and 1794 usable gives 126.
			int usableHeight = displayMetrics.heightPixels;

			activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
			int realHeight = displayMetrics.heightPixels;

			// Check does real device have software buttons bar and get bar height.
			if (realHeight > usableHeight) {
				return realHeight - usableHeight;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

    // Event handlers.
    private native void JNIInit();
    private native void JNIonTextErase(String text);
    private native void JNIonInputText(String text);
    private native void JNIonDeleteBackward(int times);
	private native void JNIonKeyboardShow(int w, int h);
    private native void JNIonKeyboardHide();
}
