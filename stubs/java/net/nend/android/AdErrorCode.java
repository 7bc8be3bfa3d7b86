// Stand-in for net.nend.android.AdErrorCode of the nend ad SDK (not served by any registry), around
// the project's own NativeAdBinder and NativeAdViews. Written from their calls only; it is not the
// SDK's code.
package net.nend.android;

/**
 * Error codes of the ad SDK.
 */
enum AdErrorCode {
    ERR_HTTP_REQUEST,
    ERR_VALIDATION_FAILED_TO_LOAD_IMAGE,
    ERR_VALIDATION_FAILED_MISSING_VIEWS,
    ERR_FAILED_TO_OPEN_URL
}
