/*
 * Binds one attraction entry to a recycled list row: name, thumbnail, run status with hours, fast
 * pass status, a colour-graded wait time, last official update, and buttons for alert, map and
 * past-wait chart. The constructor looks up the child views and sets their fonts once, and refresh
 * copies an Attraction into them and hides the parts whose data is absent. When a listener was
 * given, refresh also wires each button to a request on it. The handlers read the data field at
 * tap time, so they follow the attraction bound last. The fast pass icon's handler depends on the
 * visibility set earlier in the same refresh.
 */
package jp.pelvovo.tdralert.holder;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.loader.OnLoadImageCallback;
import jp.pelvovo.tdralert.model.Attraction;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.PastWaitCategory;
import jp.pelvovo.tdralert.model.PushDiv;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.ScheduleCategory;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;

public class AttractionViewHolder extends RecyclerView.ViewHolder {
    public View view;
    /**
     * The Attraction passed to the latest refresh; the click handlers and updateAlertBtnImage read
     * it, and it becomes null after a refresh with null.
     */
    public Attraction data; // 表示用に取得したraw structを保持しておく

    ImageView thumbnail;
    TextView name;
    TextView runStatus;
    TextView fpStatus;
    ViewGroup fpGroup;
    ImageView fpIcon;
    TextView waitTime;
    TextView waitTimeMinutes;
    ViewGroup waitTimeGroup;
    TextView update;
    ImageButton alert;
    ImageButton map;
    ImageButton chart;

    private OnTabbedInteractionListener interactionListener;

    /**
     * interactionListener may be null, in which case refresh fills in the row but attaches no
     * click handlers.
     */
    public AttractionViewHolder(final View view, final OnTabbedInteractionListener interactionListener) {
        super(view);

        this.view = view;
        this.interactionListener = interactionListener;

        name = this.view.findViewById(R.id.name);
        thumbnail = this.view.findViewById(R.id.thumbnail);
        runStatus = this.view.findViewById(R.id.runStatus);
        fpStatus = this.view.findViewById(R.id.fpStatus);
        fpGroup = this.view.findViewById(R.id.fpLayout);
        fpIcon = this.view.findViewById(R.id.fpIcon);
        waitTime = this.view.findViewById(R.id.waittime);
        waitTimeMinutes = this.view.findViewById(R.id.waittimeMinutes);
        waitTimeGroup = this.view.findViewById(R.id.waittimeLayout);
        update = this.view.findViewById(R.id.update);
        alert = this.view.findViewById(R.id.alert);
        map = this.view.findViewById(R.id.map);
        chart = this.view.findViewById(R.id.chart);

        // font family setting
        TDRAlert.setFontFamily(name, true);
        TDRAlert.setFontFamily(runStatus, true);
        TDRAlert.setFontFamily(fpStatus, true);
        TDRAlert.setFontFamily(waitTime, true);
        TDRAlert.setFontFamily(waitTimeMinutes, false);
        TDRAlert.setFontFamily(update, false);
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + " '" + data.id + "'";
    }

    // bindViewHolderの時に値をセットする
    public void refresh(final Attraction data) {
        refresh(data, null);
    }

    // bindViewHolderの時に値をセットする
    public void refresh(final Attraction data, final OnLoadImageCallback callback) {
        // data is stored before the null check, so a null refresh drops the previously bound item
        // but leaves the views showing its old values.
        this.data = data;

        if (this.data == null) {
            return;
        }

        // name label
        this.name.setText(this.data.def.name);
        this.name.setTextColor(TDRAlert.getParkTheme().getColor4());

        // item thumbnail
        final String thurl = TDRAlert.getThumbnailUrl(this.data.id, MarkerCategory.ATTRACTION);
        TDRAlert.asyncLoadImage(thurl, this.thumbnail, callback);

        // run status
        final String runStatusStr = TDRAlert.getAtrcRunStatus(this.data.runStatus);
        // The run hours are appended only when runStart is non-empty; otherwise the row shows the
        // status text alone.
        if (this.data.runStart.length() > 0) {
            this.runStatus.setText(runStatusStr + " " + this.data.runStart + " - " + this.data.runEnd);
        } else {
            this.runStatus.setText(runStatusStr);
        }
        // A negative runStatus is drawn in the disabled colour, zero and above in the default
        // colour.
        if (this.data.runStatus >= 0) {
            this.runStatus.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_default_color));
        } else {
            this.runStatus.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_disabled_color));
        }

        // fp status
        final String fpStatusStr = TDRAlert.getFPStatus(this.data.fpStatus);
        // An empty status string from getFPStatus hides the whole fast pass group. INVISIBLE keeps
        // its space, so the rows around it do not move.
        if (fpStatusStr.length() > 0) {
            fpGroup.setVisibility(View.VISIBLE);
            // As with the run status, the fast pass hours are added only when fpStart is
            // non-empty.
            if (this.data.fpStart.length() > 0) {
                this.fpStatus.setText(fpStatusStr + " " + this.data.fpStart + " - " + this.data.fpEnd);
            } else {
                this.fpStatus.setText(fpStatusStr);
            }
        } else {
            fpGroup.setVisibility(View.INVISIBLE);
        }

        // wait time level setting
        final int color;
        // A negative wait time hides the group. Otherwise the number and its suffix share one
        // colour by band: below 30 is level 1, 30 to 59 level 2, 60 to 89 level 3, and 90 or more
        // level 4. For example, 45 fails the first test and passes waitTime < 60, giving level 2.
        if (this.data.waitTime >= 0) {
            waitTimeGroup.setVisibility(View.VISIBLE);
            this.waitTime.setText(String.valueOf(this.data.waitTime));
            if (this.data.waitTime < 30) {
                color = R.color.waitLevel1;
            } else if (this.data.waitTime < 60){
                color = R.color.waitLevel2;
            } else if (this.data.waitTime < 90){
                color = R.color.waitLevel3;
            } else {
                color = R.color.waitLevel4;
            }
            this.waitTime.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), color));
            this.waitTimeMinutes.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), color));
            this.waitTimeMinutes.setText(TDRAlert.localizedStr("wait_minutes"));
        } else {
            // do not show unobtained data
            this.waitTimeGroup.setVisibility(View.INVISIBLE);
        }

        // official update status
        final String updateLabel = TDRAlert.localizedStr("official_update");
        this.update.setText(updateLabel + " " + this.data.update);

        // alert button updates (by userpush)
        this.updateAlertBtnImage();

        // item behaviors
        if (this.interactionListener != null) {
            // Handlers are set again on every refresh, replacing those left by the item this row
            // showed before.
            this.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactionListener.onRequestWebView(AttractionViewHolder.this.data.def.pageUrl);
                }
            });
            this.map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactionListener.onRequestMap(MarkerCategory.ATTRACTION.getInt(), AttractionViewHolder.this.data.id);
                }
            });
            // individual push
            this.alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Attraction current = AttractionViewHolder.this.data;
                    // Anything other than ON becomes ON, including a state that hid the button.
                    // The model is changed first so updateAlertBtnImage draws the new state, and
                    // only then is the listener told.
                    current.userpush = (current.userpush == PushIndividual.ON ? PushIndividual.OFF : PushIndividual.ON);
                    updateAlertBtnImage();
                    interactionListener.onRequestSetpushIndividual(PushDiv.ATTRACTION, current.id, current.userpush);
                }
            });
            // past wait time page
            this.chart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionListener.onRequestPastWaitTimePage(PastWaitCategory.ATTRACTION, AttractionViewHolder.this.data.id);
                }
            });
            // fastpass schedule registration, only while fp info is shown
            if (this.fpGroup.getVisibility() == View.VISIBLE) {
                // The icon gets a handler only if the fast pass block above made the group
                // visible, so this must run after that block.
                this.fpIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interactionListener.onRequestScheduleRegistPage(ScheduleCategory.FASTPASS, AttractionViewHolder.this.data.id);
                    }
                });
            }
        }
    }

    /**
     * ON and OFF show the button with the matching image; any other value makes it INVISIBLE,
     * which keeps its space in the row.
     */
    private void updateAlertBtnImage() {
        if (this.alert == null) {
            return;
        }
        if (this.data.userpush == PushIndividual.ON) {
            this.alert.setVisibility(View.VISIBLE);
            this.alert.setBackgroundResource(R.drawable.favorite_on);
        } else if (this.data.userpush == PushIndividual.OFF) {
            this.alert.setVisibility(View.VISIBLE);
            this.alert.setBackgroundResource(R.drawable.favorite_off);
        } else {
            this.alert.setVisibility(View.INVISIBLE);
        }
    }
}
