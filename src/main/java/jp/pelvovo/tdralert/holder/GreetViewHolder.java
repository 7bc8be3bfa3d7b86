/*
 * Binds one greeting entry to a recycled list row: name, thumbnail, up to five scheduled time
 * slots, a colour-graded wait time, last official update, and buttons for alert, map and past-wait
 * chart. The constructor looks up the child views and sets their fonts once, and refresh copies a
 * Greet into them. setRunStatusText fills or removes each slot line. When a listener was given,
 * refresh also wires each button to a request on it. The handlers read the data field at tap time,
 * so they act on the greeting bound last.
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
import jp.pelvovo.tdralert.model.Greet;
import jp.pelvovo.tdralert.model.GreetTime;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.PastWaitCategory;
import jp.pelvovo.tdralert.model.PushDiv;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;

public class GreetViewHolder extends RecyclerView.ViewHolder {
    public View view;
    /**
     * The Greet passed to the latest refresh; the click handlers and updateAlertBtnImage read it,
     * and it becomes null after a refresh with null.
     */
    public Greet data; // 表示用に取得したraw structを保持しておく

    ImageView thumbnail;
    TextView name;
    TextView runStatus1;
    TextView runStatus2;
    TextView runStatus3;
    TextView runStatus4;
    TextView runStatus5;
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
    public GreetViewHolder(final View view, final OnTabbedInteractionListener interactionListener) {
        super(view);

        this.view = view;
        this.interactionListener = interactionListener;

        name = this.view.findViewById(R.id.name);
        thumbnail = this.view.findViewById(R.id.thumbnail);
        runStatus1 = this.view.findViewById(R.id.runStatus1);
        runStatus2 = this.view.findViewById(R.id.runStatus2);
        runStatus3 = this.view.findViewById(R.id.runStatus3);
        runStatus4 = this.view.findViewById(R.id.runStatus4);
        runStatus5 = this.view.findViewById(R.id.runStatus5);
        waitTime = this.view.findViewById(R.id.waittime);
        waitTimeMinutes = this.view.findViewById(R.id.waittimeMinutes);
        waitTimeGroup = this.view.findViewById(R.id.waittimeLayout);
        update = this.view.findViewById(R.id.update);
        alert = this.view.findViewById(R.id.alert);
        map = this.view.findViewById(R.id.map);
        chart = this.view.findViewById(R.id.chart);

        // font family setting
        TDRAlert.setFontFamily(name, true);
        TDRAlert.setFontFamily(runStatus1, true);
        TDRAlert.setFontFamily(runStatus2, true);
        TDRAlert.setFontFamily(runStatus3, true);
        TDRAlert.setFontFamily(runStatus4, true);
        TDRAlert.setFontFamily(runStatus5, true);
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
    public void refresh(final Greet data) {
        refresh(data, null);
    }

    // bindViewHolderの時に値をセットする
    public void refresh(final Greet data, final OnLoadImageCallback callback) {
        // data is stored before the null check, so a null refresh drops the previously bound item
        // but leaves the views showing its old values.
        this.data = data;
        if (this.data == null) {
            TDRAlert.log("null!");
            return;
        }

        // name label
        this.name.setText(this.data.def.name);
        this.name.setTextColor(TDRAlert.getParkTheme().getColor4());

        // item thumbnail
        final String thurl = TDRAlert.getThumbnailUrl(this.data.id, MarkerCategory.GREETING);
        TDRAlert.asyncLoadImage(thurl, this.thumbnail, callback);

        // run status (five time(s))
        setRunStatusText(this.runStatus1,
                this.data.scheduleList.size() > 0 ? this.data.scheduleList.get(0) : null);
        // Each of the five slot views gets the schedule entry at its index, or null when the list
        // is shorter. With two entries, slots 1 and 2 are filled and slots 3 to 5 are removed from
        // the layout. Entries past the fifth are never shown.
        setRunStatusText(this.runStatus2,
                this.data.scheduleList.size() > 1 ? this.data.scheduleList.get(1) : null);
        setRunStatusText(this.runStatus3,
                this.data.scheduleList.size() > 2 ? this.data.scheduleList.get(2) : null);
        setRunStatusText(this.runStatus4,
                this.data.scheduleList.size() > 3 ? this.data.scheduleList.get(3) : null);
        setRunStatusText(this.runStatus5,
                this.data.scheduleList.size() > 4 ? this.data.scheduleList.get(4) : null);

        // calc wait level and update color
        final int color;
        // A negative wait time hides the group. Otherwise the number and its suffix share one
        // colour by band: below 30 is level 1, 30 to 59 level 2, 60 to 89 level 3, and 90 or more
        // level 4. For example, 75 passes only waitTime < 90, giving level 3.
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
                    interactionListener.onRequestWebView(GreetViewHolder.this.data.def.pageUrl);
                }
            });
            this.map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactionListener.onRequestMap(MarkerCategory.GREETING.getInt(), GreetViewHolder.this.data.id);
                }
            });
            // individual push
            this.alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Greet current = GreetViewHolder.this.data;
                    // Anything other than ON becomes ON, including a state that hid the button.
                    // The model is changed first so updateAlertBtnImage draws the new state, and
                    // only then is the listener told.
                    current.userpush = (current.userpush == PushIndividual.ON ? PushIndividual.OFF : PushIndividual.ON);
                    updateAlertBtnImage();
                    interactionListener.onRequestSetpushIndividual(PushDiv.GREETING, current.id, current.userpush);
                }
            });
            // past wait time page
            this.chart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionListener.onRequestPastWaitTimePage(PastWaitCategory.GREETING, GreetViewHolder.this.data.id);
                }
            });
        }
    }

    /**
     * A null slot is set to GONE, so it takes no space, unlike the INVISIBLE used for the wait
     * time. A present slot is made visible again, which restores a line that an earlier bind of
     * this recycled row had removed.
     */
    private void setRunStatusText(final TextView textView, final GreetTime time) {
        if (time == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        final String runStatusStr = TDRAlert.getGreetRunStatus(time.runStatus);
        // The time range is added only when runStart is non-empty; otherwise the line shows the
        // status text alone.
        if (time.runStart.length() > 0) {
            textView.setText(runStatusStr + " " + time.runStart + " - " + time.runEnd);
        } else {
            textView.setText(runStatusStr);
        }
        // A negative status is drawn in the disabled colour, zero and above in the default colour,
        // the same rule the attraction row uses.
        if (time.runStatus >= 0) {
            textView.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_default_color));
        } else {
            textView.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_disabled_color));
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
