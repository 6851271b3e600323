// Stand-in for the Facebook share SDK: its dialog needs Facebook's app and a Facebook sign-in,
// which are not here.
// Without the Facebook app it offers the quote and link to any app through a plain share chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
