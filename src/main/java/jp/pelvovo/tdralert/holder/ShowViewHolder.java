/*
 * Binds one Show to a list row. The constructor looks up every child view once and sets its font.
 * refresh(...) then copies the show's name, thumbnail, up to seven schedule entries, update stamp
 * and performing time into those views. The bound Show is kept in data, and the click handlers
 * read that field when tapped, so they act on whichever show was bound last. Taps go to the
 * OnTabbedInteractionListener given at construction, and when that listener is null no handlers
 * are attached.
 */
package jp.pelvovo.tdralert.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.loader.OnLoadImageCallback;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.PushDiv;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.model.Show;
import jp.pelvovo.tdralert.model.ShowTime;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;

public class ShowViewHolder extends RecyclerView.ViewHolder {

  private OnTabbedInteractionListener interactionListener;

  public View view;
  TextView name;
  ImageView thumbnail;
  /**
   * Seven fixed slots, filled in order from data.scheduleList by refresh(...).
   */
  TextView runStatus1;
  TextView runStatus2;
  TextView runStatus3;
  TextView runStatus4;
  TextView runStatus5;
  TextView runStatus6;
  TextView runStatus7;
  TextView update;
  TextView requiredTitle;
  TextView requiredTime;
  ImageButton alert;
  ImageButton schedule;
  ImageButton map;

  ImageView newImg;

  /**
   * Set by refresh(...) and read by toString and the click handlers; null until the first refresh.
   */
  public Show data;

  public ShowViewHolder(View view, OnTabbedInteractionListener listener) {
    super(view);
    this.view = view;
    interactionListener = listener;
    name = view.findViewById(R.id.name);
    thumbnail = view.findViewById(R.id.thumbnail);
    runStatus1 = view.findViewById(R.id.runStatus1);
    runStatus2 = view.findViewById(R.id.runStatus2);
    runStatus3 = view.findViewById(R.id.runStatus3);
    runStatus4 = view.findViewById(R.id.runStatus4);
    runStatus5 = view.findViewById(R.id.runStatus5);
    runStatus6 = view.findViewById(R.id.runStatus6);
    runStatus7 = view.findViewById(R.id.runStatus7);
    update = view.findViewById(R.id.update);
    requiredTitle = view.findViewById(R.id.requiredTitle);
    requiredTime = view.findViewById(R.id.requiredTime);
    alert = view.findViewById(R.id.alert);
    schedule = view.findViewById(R.id.schedule);
    map = view.findViewById(R.id.map);

    newImg = view.findViewById(R.id.new_ribbon);

    // true is passed for the name and the seven status lines, false for the update and
    // required-time texts.
    TDRAlert.setFontFamily(name, true);
    TDRAlert.setFontFamily(runStatus1, true);
    TDRAlert.setFontFamily(runStatus2, true);
    TDRAlert.setFontFamily(runStatus3, true);
    TDRAlert.setFontFamily(runStatus4, true);
    TDRAlert.setFontFamily(runStatus5, true);
    TDRAlert.setFontFamily(runStatus6, true);
    TDRAlert.setFontFamily(runStatus7, true);
    TDRAlert.setFontFamily(update, false);
    TDRAlert.setFontFamily(requiredTitle, false);
    TDRAlert.setFontFamily(requiredTime, false);
  }

  @Override
  public String toString() {
    // Reads data.id, so it expects refresh to have run first.
    return super.toString() + " '" + data.id + "'";
  }

  public void refresh(Show show) {
    refresh(show, null);
  }

  /**
   * callback goes to TDRAlert.asyncLoadImage along with the thumbnail view; the one-argument
   * overload passes null.
   */
  public void refresh(Show show, OnLoadImageCallback callback) {
    data = show;
    if (data == null) {
      TDRAlert.log("null!");
    }
    name.setText(data.def.name);
    name.setTextColor(TDRAlert.getParkTheme().getColor4());

    TDRAlert.asyncLoadImage(TDRAlert.getThumbnailUrl(data.id, MarkerCategory.SHOW), thumbnail, callback);

    // Entry i goes to slot i+1 when the list is long enough, otherwise that slot is hidden. With
    // three entries, slots 1 to 3 show and 4 to 7 are GONE; entries past the seventh are never
    // displayed.
    setRunStatusText(runStatus1, data.scheduleList.size() > 0 ? data.scheduleList.get(0) : null);
    setRunStatusText(runStatus2, data.scheduleList.size() > 1 ? data.scheduleList.get(1) : null);
    setRunStatusText(runStatus3, data.scheduleList.size() > 2 ? data.scheduleList.get(2) : null);
    setRunStatusText(runStatus4, data.scheduleList.size() > 3 ? data.scheduleList.get(3) : null);
    setRunStatusText(runStatus5, data.scheduleList.size() > 4 ? data.scheduleList.get(4) : null);
    setRunStatusText(runStatus6, data.scheduleList.size() > 5 ? data.scheduleList.get(5) : null);
    setRunStatusText(runStatus7, data.scheduleList.size() > 6 ? data.scheduleList.get(6) : null);

    newImg.setVisibility(data.def.newflag ? View.VISIBLE : View.GONE);

    String officialUpdate = TDRAlert.localizedStr("official_update");
    update.setText(officialUpdate + " " + data.update);
    requiredTitle.setText(TDRAlert.localizedStr("show_time_required"));
    // performingTime and the localized suffix are joined with no space between them.
    requiredTime.setText(data.def.performingTime + TDRAlert.localizedStr("wait_minutes"));

    updateAlertBtnImage();

    if (interactionListener != null) {
      // Handlers are replaced on every refresh, and each reads the field data at tap time rather
      // than a captured show.
      thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          interactionListener.onRequestWebView(data.def.pageUrl);
        }
      });
      map.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          interactionListener.onRequestMap(MarkerCategory.SHOW.getInt(), data.id);
        }
      });
      alert.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Any value other than ON becomes ON; the image is redrawn before the listener is told
          // the new value.
          data.userpush = (data.userpush == PushIndividual.ON ? PushIndividual.OFF : PushIndividual.ON);
          updateAlertBtnImage();
          interactionListener.onRequestSetpushIndividual(PushDiv.SHOW, data.id, data.userpush);
        }
      });
      schedule.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          interactionListener.onRequestScheduleRegistPage(ScheduleCategory.SHOW, data.id);
        }
      });
    }
  }

  /**
   * A null entry hides the slot. Otherwise the slot shows the status text from
   * TDRAlert.getShowRunStatus, then a space and runStart when runStart is non-empty; a runStart of
   * "10:00" adds " 10:00".
   */
  private void setRunStatusText(TextView target, ShowTime time) {
    if (time == null) {
      target.setVisibility(View.GONE);
      return;
    }

    target.setVisibility(View.VISIBLE);
    String stateText = TDRAlert.getShowRunStatus(time.runStatus);
    if (time.runStart.length() > 0) {
      target.setText(stateText + " " + time.runStart);
    } else {
      target.setText(stateText);
    }
    // A runStatus of zero or more uses the default font color, and a negative one uses the
    // disabled color.
    if (time.runStatus >= 0) {
      target.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_default_color));
    } else {
      target.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_disabled_color));
    }
  }

  /**
   * ON and OFF pick the matching drawable. Any other value hides the button with INVISIBLE, which,
   * unlike GONE, keeps its space in the layout.
   */
  private void updateAlertBtnImage() {
    // Returns early when the layout has no alert view.
    if (alert == null) {
      return;
    }

    if (data.userpush == PushIndividual.ON) {
      alert.setVisibility(View.VISIBLE);
      alert.setBackgroundResource(R.drawable.favorite_on);
    } else if (data.userpush == PushIndividual.OFF) {
      alert.setVisibility(View.VISIBLE);
      alert.setBackgroundResource(R.drawable.favorite_off);
    } else {
      alert.setVisibility(View.INVISIBLE);
    }
  }

}
