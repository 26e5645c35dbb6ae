/*
 * All the work happens in the constructor, which fills an ACTION_SEND intent and starts a chooser.
 * Creating an Email therefore opens the chooser at once.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Opens a chooser over an email with subject, body, comma-separated to/cc/bcc lists and an
 * optional attachment file.
 */
public class Email {
    public Email(Activity activity, String subject, String body, String to, String cc, String bcc, String attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_EMAIL, addresses(to));
        intent.putExtra(Intent.EXTRA_CC, addresses(cc));
        intent.putExtra(Intent.EXTRA_BCC, addresses(bcc));
        if (!TextUtils.isEmpty(attachment)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
            // Lets the receiving app read the attached file URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, "Send email"));
    }

    private static String[] addresses(String list) {
        // Splits on commas and trims the spaces around them, so " a , b " gives [a, b]. Null or
        // empty gives an empty array, so the extras are never null.
        return TextUtils.isEmpty(list) ? new String[0] : list.trim().split("\\s*,\\s*");
    }
}
