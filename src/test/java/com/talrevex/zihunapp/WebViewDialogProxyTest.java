/*
 * Checks the web view dialog proxy through the dialog it shows: the loaded URL and the loading
 * text that is hidden once the page finishes. It also covers stored bounds applied on show and
 * changed later, the close button and its image, touch-through for a non-modal dialog, a repeated
 * hide, and opening a URL in the browser.
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrevex.common.WebViewDialog;
import com.talrevex.common.WebViewDialogProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogProxyTest
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void showLoadsTheUrlWithLoadingTextAndCloseButtonAtTheStoredBounds()
    {
        ZiHunApp app = Robolectric.buildActivity(ZiHunApp.class).setup().get();
        WebViewDialogProxy proxy = getField(app, "mWebViewDialogProxy");
        // Bounds set before show are expected to be stored and applied once the dialog exists.
        proxy.setBounds(10, 20, 300, 200);
        proxy.show("https://example.com/news", true);
        idle();

        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        WebView web = find(content, WebView.class);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        // The label found by type is expected to show the app's webview_loading string.
        TextView loading = find(content, TextView.class);
        assertEquals(app.getString(R.string.webview_loading), loading.getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Calling the client's onPageFinished directly, as a finished load would, is expected to
        // hide the label.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/news");
        assertEquals(View.GONE, loading.getVisibility());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A modal dialog keeps FLAG_NOT_TOUCH_MODAL off, so touches outside it do not pass
        // through.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        assertEquals(300, params.width);

        proxy.setBounds(5, 6, 0, 100);
        idle();
        params = dialog.getWindow().getAttributes();
        assertEquals(5, params.x);
        assertEquals(6, params.y);
        // A zero width becomes MATCH_PARENT, while the nonzero height stays at 100.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(100, params.height);

        ImageButton close = find(content, ImageButton.class);
        // The button's image is expected to be the same drawable object the proxy holds.
        assertSame(getField(proxy, "mCloseImage"), close.getDrawable());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hideDismissesOnceNonModalLetsTouchesThroughAndBrowserOpensTheUrl()
    {
        ZiHunApp app = Robolectric.buildActivity(ZiHunApp.class).setup().get();
        WebViewDialogProxy proxy = getField(app, "mWebViewDialogProxy");
        proxy.show("https://example.com/", false);
        idle();
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);

        // Hiding twice is expected to be harmless, and the proxy then drops its dialog reference.
        proxy.hide();
        proxy.hide();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(getField(proxy, "mWebDialog"));

        proxy.openInBrowser("https://example.com/help");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser is opened with a view intent whose data is the given URL.
        assertEquals(Uri.parse("https://example.com/help"), browser.getData());
    }
}
