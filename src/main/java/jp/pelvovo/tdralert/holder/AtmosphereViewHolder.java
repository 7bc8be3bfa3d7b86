/*
 * Binds one show entry to a recycled list row: name, thumbnail, new ribbon, location, last
 * official update, performing time and a per-item alert toggle. The constructor looks up the child
 * views and sets their fonts once, and refresh copies a Show into them. When a listener was given,
 * refresh also wires taps to open the show's page or flip its alert. The click handlers read the
 * data field at tap time, so they act on whichever show was bound last. The toggle keeps the
 * model, the button image and the listener in step.
 */
package jp.pelvovo.tdralert.holder;

import android.support.annotation.NonNull;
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
import jp.pelvovo.tdralert.model.Show;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;

public class AtmosphereViewHolder extends RecyclerView.ViewHolder {
    public View view;
    /**
     * The Show passed to the latest refresh; the click handlers and updateAlertBtnImage read it,
     * and it becomes null after a refresh with null.
     */
    public Show data; // 表示用に取得したraw structを保持しておく

    ImageView thumbnail;
    TextView name;
    TextView location;
    TextView update;
    TextView requiredTitle;
    TextView requiredTime;
    ImageButton alert;
    ImageView newImg;

    private OnTabbedInteractionListener interactionListener;

    /**
     * interactionListener may be null, in which case refresh fills in the row but attaches no
     * click handlers.
     */
    public AtmosphereViewHolder(final View view, final OnTabbedInteractionListener interactionListener) {
        super(view);

        this.view = view;
        this.interactionListener = interactionListener;

        name = this.view.findViewById(R.id.name);
        thumbnail = this.view.findViewById(R.id.thumbnail);
        location = this.view.findViewById(R.id.location);
        update = this.view.findViewById(R.id.update);
        requiredTitle = this.view.findViewById(R.id.requiredTitle);
        requiredTime = this.view.findViewById(R.id.requiredTime);
        alert = this.view.findViewById(R.id.alert);
        newImg = this.view.findViewById(R.id.new_ribbon);

        // font family setting
        TDRAlert.setFontFamily(name, true);
        TDRAlert.setFontFamily(location, true);
        TDRAlert.setFontFamily(update, false);
        TDRAlert.setFontFamily(requiredTitle, false);
        TDRAlert.setFontFamily(requiredTime, false);
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + " '" + data.id + "'";
    }

    // bindViewHolderの時に値をセットする
    public void refresh(final Show data) {
        refresh(data, null);
    }

    // bindViewHolderの時に値をセットする
    public void refresh(final Show data, final OnLoadImageCallback callback) {
        // data is stored before the null check, so a null refresh still drops the previously bound
        // show; the views keep their old text.
        this.data = data;
        if (this.data == null) {
            TDRAlert.log("null!");
            return;
        }

        // name label
        this.name.setText(this.data.def.name);
        this.name.setTextColor(TDRAlert.getParkTheme().getColor4());

        // item thumbnail
        final String thurl = TDRAlert.getThumbnailUrl(this.data.id, MarkerCategory.SHOW);
        // The callback may be null, which is what the one-argument refresh passes.
        TDRAlert.asyncLoadImage(thurl, this.thumbnail, callback);

        // new or not
        this.newImg.setVisibility(this.data.def.newflag ? View.VISIBLE : View.GONE);

        // map info
        this.location.setText(this.data.def.location);

        // official update status
        final String updateLabel = TDRAlert.localizedStr("official_update");
        this.update.setText(updateLabel + " " + this.data.update);

        // required time
        this.requiredTitle.setText(TDRAlert.localizedStr("show_time_required"));
        // The localized minutes suffix follows the performing time directly, with no space added.
        this.requiredTime.setText(this.data.def.performingTime + TDRAlert.localizedStr("wait_minutes"));

        // alert button updates (by userpush)
        this.updateAlertBtnImage();

        // item behaviors
        if (this.interactionListener != null) {
            // Handlers are set again on every refresh, replacing those left by the item this row
            // showed before.
            this.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionListener.onRequestWebView(AtmosphereViewHolder.this.data.def.pageUrl);
                }
            });
            // individual push
            this.alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Show current = AtmosphereViewHolder.this.data;
                    // Anything other than ON becomes ON, including a state that hid the button.
                    // The model is changed first so updateAlertBtnImage draws the new state, and
                    // only then is the listener told.
                    current.userpush = (current.userpush == PushIndividual.ON ? PushIndividual.OFF : PushIndividual.ON);
                    updateAlertBtnImage();
                    interactionListener.onRequestSetpushIndividual(PushDiv.SHOW, current.id, current.userpush);
                }
            });
        }
    }

    /**
     * ON and OFF show the button with the matching image; any other value makes it INVISIBLE,
     * which keeps its space so the row layout does not shift.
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
