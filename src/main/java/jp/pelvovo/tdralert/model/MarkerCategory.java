/*
 * Marker kinds with codes 1 to 5. valueOf(int) throws IllegalArgumentException for other codes
 * such as 0. ShowViewHolder uses SHOW when building thumbnail URLs and passes its code in map
 * requests.
 */
package jp.pelvovo.tdralert.model;

public enum MarkerCategory {
  ATTRACTION(1),
  SHOW(2),
  GREETING(3),
  RESTAURANT(4),
  SHOP(5);

  private final int val;

  MarkerCategory(int v) {
    val = v;
  }

  public int getInt() {
    return val;
  }

  public static MarkerCategory valueOf(int v) {
    for (MarkerCategory c : MarkerCategory.values()) {
      if(c.getInt() == v){
        return c;
      }
    }
    throw new IllegalArgumentException("no such enum object for the val: " + v);
  }
}
