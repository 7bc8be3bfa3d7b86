/*
 * Callbacks a host sends to each main tab fragment.
 */
package jp.pelvovo.tdralert.tabbed;

public interface MainTabFragmentInterface {

	void onActive();
	void onInactive();
	void onUpdate();
	void onChangedAttractionSort();
}
