/*
 * Map display modes with int codes 0 and 1. valueOf(int) scans values() and throws
 * IllegalArgumentException for any other code.
 */
package jp.pelvovo.tdralert.model;

public enum MapType {
  NORMAL(0),
  SATELLITE(1);

  private final int val;

  MapType(int v) {
    val = v;
  }

  public int getInt() {
    return val;
  }

  public static MapType valueOf(int v) {
    for (MapType t : MapType.values()) {
      if(t.getInt() == v){
        return t;
      }
    }
    throw new IllegalArgumentException("no such enum object for the val: " + v);
  }
}
