/*
 * Single no-argument notification that ShowViewHolder.refresh passes on to
 * TDRAlert.asyncLoadImage.
 */
package jp.pelvovo.tdralert.loader;

public interface OnLoadImageCallback {
  void onLoaded();
}
