/*
 * Controls a WebViewDialog from any thread by posting each dialog change to a handler on the
 * thread that built the proxy. Bounds are stored at once and applied when show builds a dialog or,
 * if one exists, in a posted update; hide dismisses and clears it. openInBrowser instead hands the
 * URL to the system with a view intent.
 */
package com.talrevex.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

public class WebViewDialogProxy {

    private Handler         mHandler = new Handler();
    private WebViewDialog   mWebDialog;
    private Activity        mActivity;
    private Drawable        mCloseImage;
    private String          mLoadingText;

    /**
     * Stored frame bounds, zero until setBounds is called, applied to every dialog show creates.
     */
    private int frameLeft = 0;
    private int frameTop = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;

    public WebViewDialogProxy(Activity a, String iLoadingText, Drawable iCloseImage) {
        mActivity = a;
        mLoadingText = iLoadingText;
        mCloseImage = iCloseImage;

        JNIInit();
    }

    public void show(final String iURL, final boolean bModal) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new dialog from the latest stored bounds, in place of one still shown.
                if (mWebDialog != null)
                    mWebDialog.dismiss();
                mWebDialog = new WebViewDialog(mActivity, iURL, bModal);

                mWebDialog.mLoadingText = mLoadingText;
                mWebDialog.mCloseDrawable = mCloseImage;
                mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
                mWebDialog.show();
            }
        });
    }

    public void hide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebDialog != null) {
                    mWebDialog.dismiss();
                    mWebDialog = null;
                }
            }
        });
    }

    public void setBounds(final int left, final int top, final int width, final int height) {
        // Written on the caller's thread and read when the posted task runs, so several calls
        // before it runs apply only the last bounds.
        frameLeft = left;
        frameTop = top;
        frameWidth = width;
        frameHeight = height;

        if (mWebDialog != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a posted hide may have cleared the dialog before this
                    // task runs.
                    if (mWebDialog != null)
                        mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
                }
            });
        }
    }

    public void openInBrowser(final String url) {
        // Runs directly on the calling thread, not through the handler.
        Uri data = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        mActivity.startActivity(intent);
    }

    // Event handlers
    private native void JNIInit();
}
