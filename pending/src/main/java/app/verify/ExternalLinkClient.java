/*
 * Intercepts a page's request for a new window and opens the link under the last hit test in an
 * external VIEW activity; it always returns false, so the WebView never gets a new window.
 */
package app.verify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ExternalLinkClient extends WebChromeClient {
    public final VerifyHost host;

    public ExternalLinkClient(VerifyHost verifyHost) {
        this.host = verifyHost;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        // Opens the link of the new window in an external viewer instead
        String extra = webView.getHitTestResult().getExtra();
        // When the hit test carries no URL, nothing is launched.
        if (extra == null) {
            return false;
        }
        VerifyController verifyController = this.host.controller;
        Uri parse = Uri.parse(extra);
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        Activity activity = verifyController.getActivity();
        // A controller with no activity has nothing to start the intent from, so the link is
        // dropped.
        if (activity == null) {
            return false;
        }
        activity.startActivity(intent);
        return false;
    }
}
