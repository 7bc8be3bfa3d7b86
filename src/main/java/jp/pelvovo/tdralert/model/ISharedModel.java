/*
 * Contract for models that load from and save to a JSONObject.
 */
package jp.pelvovo.tdralert.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface ISharedModel<T> {
  /**
   * 本クラスまたはそのサブクラスにて実装すること。
   * @return このインターフェースを実装したクラスの新しいインスタンス
   */
  T newInstance();
  /**
   * The implementations shown fill their fields and return themselves, so
   * newInstance().setJsonObject(obj) yields a loaded object.
   */
  T setJsonObject(JSONObject obj) throws JSONException;
  JSONObject getJsonObject() throws JSONException;
}
