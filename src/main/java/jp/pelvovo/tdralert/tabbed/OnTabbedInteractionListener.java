/*
 * Callbacks a tab fragment uses to reach its host: one event reporting that a fragment is ready,
 * plus requests for titles, pages, maps, schedules and push settings.
 */
package jp.pelvovo.tdralert.tabbed;

import jp.pelvovo.tdralert.model.PastWaitCategory;
import jp.pelvovo.tdralert.model.PushDiv;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.ScheduleCategory;

public interface OnTabbedInteractionListener {
    // Event
    void onInitializedFragment(MainTabFragmentInterface fragment);

    // Action
    void onRequestShowTitle(String title, int iconResId);
    void onRequestIntent(String intentUrl);
    void onRequestShowInterstitial();
    void onRequestMap(int category, String divId);
    void onRequestScheduleRegistPage(ScheduleCategory category, String divId);
    void onRequestWebView(String openUrl);
    void onRequestPastWaitTimePage(PastWaitCategory category, String divId);
    void onRequestSetpushIndividual(PushDiv divCode, String divId, PushIndividual individual);
    void onRequestRestaurantReservePage(String reserveUrl);
}
