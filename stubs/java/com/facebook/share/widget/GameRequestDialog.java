/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * The request screen's intent carries the content's fields. A result's request_id extra is the
 * request's id, and its to extra the recipients.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestDialog.Result> {

    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    public static class Result {
        private final String mRequestId;
        private final List<String> mRequestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            mRequestId = requestId;
            mRequestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRequestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManager.GAME_REQUEST_CODE);
    }

    public static boolean canShow() {
        return true;
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST)
            .putExtra("message", content.getMessage())
            .putExtra("data", content.getData())
            .putExtra("to", content.getTo());
        if (content.getFilters() != null)
            intent.putExtra("filters", content.getFilters().name());
        // Where no activity answers this intent, starting it throws ActivityNotFoundException; the
        // SDK falls back to a web dialog instead.
        start(intent);
    }

    @Override
    protected Result toResult(Intent data) {
        String[] recipients = data.getStringArrayExtra("to");
        return new Result(data.getStringExtra("request_id"), recipients != null ? Arrays.asList(recipients) : null);
    }
}
