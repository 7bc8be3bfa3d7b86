/*
 * Kinds of local alarm, each with an int code. valueOf(int) maps a code back and throws
 * IllegalArgumentException when none matches.
 */
package jp.pelvovo.tdralert.model;

public enum LocalNotifyType {
  FP_RIDE_TIME(1), //FPおよび搭乗時間指定でのアラート通知
  FP_NEXT_TIME(2), //次のFP取得可能時間に通知
  SHOW_TIME(3), //ショーの時刻にアラート通知
  FREE_TIME(4);

  private final int val;

  LocalNotifyType(int v) {
    val = v;
  }

  public int getInt() {
    return val;
  }

  public static LocalNotifyType valueOf(int v) {
    for (LocalNotifyType t : LocalNotifyType.values()) {
      if(t.getInt() == v){
        return t;
      }
    }
    throw new IllegalArgumentException("no such enum object for the val: " + v);
  }

  /**
   * FP_NEXT_TIME always gets request code 0. Every other type gets a random code from 1 to
   * 1000000, because Math.random() is below 1 and the cast truncates the product to 0 through
   * 999999 before the +1.
   */
  public int createAlarmRequestCode() {
    return (this == FP_NEXT_TIME) ? 0 : (int)(Math.random() * 1000000) + 1;
  }
}
