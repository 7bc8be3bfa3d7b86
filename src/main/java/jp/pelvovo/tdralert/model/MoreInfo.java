/*
 * Holds a title and a "more" link URL, both given to the constructor.
 */
package jp.pelvovo.tdralert.model;

public class MoreInfo {
  public String title;
  public String moreUrl;

  public MoreInfo(String t, String url) {
    title = t;
    moreUrl = url;
  }
}
