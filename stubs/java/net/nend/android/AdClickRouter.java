// Stand-in for net.nend.android.AdClickRouter of the nend ad SDK (not served by any registry),
// around the project's own NativeAdBinder and NativeAdViews. Written from their calls only; it is
// not the SDK's code.
package net.nend.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an ad's URL in the browser.
 */
final class AdClickRouter {

    private AdClickRouter() {
    }

    static void openClickUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(AdErrorCode.ERR_FAILED_TO_OPEN_URL, e);
        }
    }
}
