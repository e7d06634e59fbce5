package com.talrevex.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * A title-less, transparent dialog with a WebView loading one URL, the loading text over it until
 * the page has finished, and a close button. mLoadingText and mCloseDrawable are set after the
 * constructor and read when the dialog is built on its first show.
 */
public class WebViewDialog extends Dialog {

    public String   mLoadingText;
    public Drawable mCloseDrawable;
    private String  mURL;

    public WebViewDialog(Context context, String iURL, boolean bModal) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mURL = iURL;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A non-modal dialog lets touches outside it through to the game.
        if (!bModal)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = new FrameLayout(getContext());
        WebView webView = new WebView(getContext());
        final TextView loadingView = new TextView(getContext());
        loadingView.setText(mLoadingText);
        ImageButton closeButton = new ImageButton(getContext());
        closeButton.setImageDrawable(mCloseDrawable);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        int fill = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.addView(webView, new FrameLayout.LayoutParams(fill, fill));
        frame.addView(loadingView, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
        frame.addView(closeButton, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
        setContentView(frame);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(mURL);
    }

    /**
     * Places the window at left/top, width/height in pixels; a zero width or height leaves that
     * side the full screen.
     */
    public void setBounds(int left, int top, int width, int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = left;
        lp.y = top;
        lp.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }
}
