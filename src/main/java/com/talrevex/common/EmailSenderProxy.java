/*
 * Composes an email through whichever mail app the user picks. The constructor stores the activity
 * and runs the native setup. launch builds a send intent whose body is the caller's text followed
 * by four key:value lines of device details.
 */
package com.talrevex.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class EmailSenderProxy {

    private Activity mAct = null;

    public EmailSenderProxy(Activity activity) {

        mAct = activity;

        JNIInit();
    }

    public void launch(String[] recipients, String subject, String text) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // Add recipients and subject

        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Add a body with device information appended

        StringBuilder messageBuilder = new StringBuilder();
        // Example: text "Hi" gives "Hi\nos-version:…\napi-level:…\ndevice:…\nmodel-name:…", with
        // no newline after the model line.
        messageBuilder.append(text).append("\n");
        messageBuilder.append("os-version").append(":").append(System.getProperty("os.version")).append("\n");
        messageBuilder.append("api-level").append(":").append(Build.VERSION.SDK).append("\n");
        messageBuilder.append("device").append(":").append(Build.DEVICE).append("\n");
        messageBuilder.append("model-name").append(":").append(Build.MODEL);

        emailIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());

        // The rfc822 type makes the chooser list email-capable apps rather than every share
        // target.
        emailIntent.setType("message/rfc822");

        mAct.startActivity(Intent.createChooser(emailIntent, "Choose an Email App"));
    }

    private native void JNIInit();
}
