/*
 * Attraction list filters, each with a fixed int code. valueOf(int) maps a code back by scanning
 * values() and throws IllegalArgumentException for an unknown code such as 3.
 */
package jp.pelvovo.tdralert.model;

public enum AttractionSort {
  ALL(0),
  FP_ONLY(1),
  FAV_ONLY(2);

  private final int val;

  AttractionSort(int v) {
    val = v;
  }

  public int getInt() {
    return val;
  }

  public static AttractionSort valueOf(int v) {
    for (AttractionSort s : AttractionSort.values()) {
      if(s.getInt() == v){
        return s;
      }
    }
    throw new IllegalArgumentException("no such enum object for the val: " + v);
  }
}
