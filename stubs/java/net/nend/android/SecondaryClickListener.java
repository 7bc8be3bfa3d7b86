// Stand-in for net.nend.android.SecondaryClickListener of the nend ad SDK (not served by any
// registry), around the project's own NativeAdBinder and NativeAdViews. Written from their calls
// only; it is not the SDK's code.
package net.nend.android;

import android.view.View;
import android.widget.TextView;

/**
 * Click on the PR label: opens the link the label shows (the holder's link URL). The ad's own
 * click is not counted.
 */
final class SecondaryClickListener implements View.OnClickListener {

    /**
     * @param binder the binder whose PR label this serves; the link is read from the label itself
     */
    SecondaryClickListener(NativeAdBinder binder) {
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            AdClickRouter.openClickUrl(v.getContext(), ((TextView) v).getText().toString());
        }
    }
}
