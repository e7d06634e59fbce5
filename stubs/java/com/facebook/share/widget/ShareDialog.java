/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * The share screen's intent carries the content's fields and the mode; NATIVE mode can show only
 * where an installed app answers that intent. A result's post_id extra is the post's id.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<Sharer.Result> {

    public static final String ACTION_SHARE = "com.facebook.SHARE";

    public enum Mode {
        NATIVE,
        WEB
    }

    public ShareDialog(Activity activity) {
        super(activity, CallbackManager.SHARE_REQUEST_CODE);
    }

    public boolean canShow(ShareLinkContent content, Mode mode) {
        return mode == Mode.WEB || mActivity.getPackageManager().resolveActivity(intent(content, mode), 0) != null;
    }

    public void show(ShareLinkContent content, Mode mode) {
        start(intent(content, mode));
    }

    private static Intent intent(ShareLinkContent content, Mode mode) {
        return new Intent(ACTION_SHARE)
            .putExtra("mode", mode.name())
            .putExtra("contentUrl", String.valueOf(content.getContentUrl()))
            .putExtra("quote", content.getQuote())
            .putExtra("imageUrl", String.valueOf(content.getImageUrl()))
            .putExtra("title", content.getContentTitle())
            .putExtra("description", content.getContentDescription());
    }

    @Override
    protected Sharer.Result toResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
