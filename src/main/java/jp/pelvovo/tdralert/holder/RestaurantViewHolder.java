/*
 * Fills one restaurant row from a Restaurant model: name, thumbnail, menu text, opening status and
 * hours, option icons, seating type and count, and the current wait time with a colour band. It
 * also shows the last official update and a toggle for per-restaurant push alerts. The constructor
 * resolves views and fonts once. refresh rewrites the fields for the bound restaurant and, when an
 * interaction listener was given, wires thumbnail, reservation, map and alert taps to it. Tap
 * handlers read the data field at click time, so after a rebind they act on the newest restaurant.
 * updateAlertBtnImage keeps the alert button in step with data.userpush.
 */
package jp.pelvovo.tdralert.holder;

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
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.PushDiv;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.Restaurant;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;

public class RestaurantViewHolder extends RecyclerView.ViewHolder {

    public View view;
    /**
     * Set by refresh and read by updateAlertBtnImage and the click handlers, so refresh must run
     * before either is used.
     */
    private Restaurant data;

    private OnTabbedInteractionListener interactionListener;

    TextView name;
    ImageView thumbnail;
    TextView explain;
    TextView runStatus;
    TextView waitTime;
    TextView waitTimeMinutes;
    ViewGroup waitTimeGroup;
    TextView update;

    ImageButton alert;
    ImageButton map;
    ImageButton prioritysheet;

    TextView restaurantType;
    TextView sheetCount;

    ImageView opKids;
    ImageView opAlchol;
    ImageView opPrioritysheet;


    public RestaurantViewHolder(View view, OnTabbedInteractionListener interactionListener) {
        super(view);

        this.view = view;
        this.interactionListener = interactionListener;

        name = view.findViewById(R.id.name);
        thumbnail = view.findViewById(R.id.thumbnail);
        explain = view.findViewById(R.id.explain);
        runStatus = view.findViewById(R.id.runStatus);
        waitTime = view.findViewById(R.id.waittime);
        waitTimeMinutes = view.findViewById(R.id.waittimeMinutes);
        waitTimeGroup = view.findViewById(R.id.waittimeLayout);
        update = view.findViewById(R.id.update);
        alert = view.findViewById(R.id.alert);
        map = view.findViewById(R.id.map);
        prioritysheet = view.findViewById(R.id.prioritysheet);

        restaurantType = view.findViewById(R.id.restaurant_type);
        sheetCount = view.findViewById(R.id.sheet_count);

        opKids = view.findViewById(R.id.op_kids);
        opAlchol = view.findViewById(R.id.op_alchol);
        opPrioritysheet = view.findViewById(R.id.op_prioritysheet);

        TDRAlert.setFontFamily(name, true);
        TDRAlert.setFontFamily(explain, true);
        TDRAlert.setFontFamily(runStatus, true);
        TDRAlert.setFontFamily(waitTime, true);
        TDRAlert.setFontFamily(waitTimeMinutes, false);
        TDRAlert.setFontFamily(update, false);
        // A layout may lack these two labels; refresh checks them too.
        if ( restaurantType != null ) TDRAlert.setFontFamily(restaurantType, true);
        if ( sheetCount != null ) TDRAlert.setFontFamily(sheetCount, true);
    }

    /**
     * The thumbnail URL is built by TDRAlert.getThumbnailUrl from the restaurant id and the
     * RESTAURANT category rather than read from the model.
     */
    public void refresh(final Restaurant data, OnLoadImageCallback callback) {
        this.data = data;

        name.setText( this.data.def.name );
        name.setTextColor( TDRAlert.getParkTheme().getColor4() );

        // load thumbnail image
        TDRAlert.asyncLoadImage(TDRAlert.getThumbnailUrl(this.data.id, MarkerCategory.RESTAURANT), thumbnail, callback);

        explain.setText( this.data.def.menu );
        explain.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.tdrColor5));

        String runStatusStr = TDRAlert.getRestaurantRunStatus(this.data.runStatus);
        // With hours present, the label reads for example "<status> 10:00 - 21:00". An empty
        // runStart shows the status text alone, and runEnd is then ignored.
        if ( this.data.runStart.length() > 0 ) {
            runStatus.setText(runStatusStr + " " + this.data.runStart + " - " + this.data.runEnd);
        } else {
            runStatus.setText(runStatusStr);
        }
        // A negative runStatus greys the status line with the disabled colour; zero and above use
        // the default colour.
        if ( this.data.runStatus >= 0 ) {
            runStatus.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_default_color));
        } else {
            runStatus.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_disabled_color));
        }

        opKids.setVisibility(this.data.def.kids ? View.VISIBLE : View.GONE);
        opAlchol.setVisibility(this.data.def.alchol ? View.VISIBLE : View.GONE);
        opPrioritysheet.setVisibility(this.data.def.prioritysheet ? View.VISIBLE : View.GONE);

        // Enum values without a case here leave the label empty, which also clears text left from
        // a previously bound row.
        String type = "";
        switch (this.data.def.type) {
            case TABLE: type = TDRAlert.localizedStr("restaurant_type_table"); break;
            case BUFFETERIA: type = TDRAlert.localizedStr("restaurant_type_buffeteria"); break;
            case BUFFET: type = TDRAlert.localizedStr("restaurant_type_buffet"); break;
            case COUNTER: type = TDRAlert.localizedStr("restaurant_type_counter"); break;
            case SNACK: type = TDRAlert.localizedStr("restaurant_type_snack"); break;
        }
        if ( restaurantType != null ) restaurantType.setText(type);

        String sc = "";
        // A seat count of zero or less leaves the label empty. A positive count is formatted into
        // the localized "seats_count" pattern.
        if ( this.data.def.sheetcount > 0 ) {
            sc = String.format(TDRAlert.localizedStr("seats_count"), this.data.def.sheetcount);
        }
        if ( sheetCount != null ) sheetCount.setText(sc);

        // set waittime
        if ( this.data.waitTime >= 0 ) {
            // A negative waitTime means there is no figure. The group is then made INVISIBLE
            // rather than GONE, so the row keeps its layout.
            waitTimeGroup.setVisibility(View.VISIBLE);
            waitTime.setText(String.valueOf(this.data.waitTime));

            // Bands: below 30 is level 1, 30 to 59 level 2, 60 to 89 level 3, and 90 and up level
            // 4. For example, 45 gives waitLevel2 and 90 gives waitLevel4. The number and the
            // minutes suffix share the colour.
            int coLabel = R.color.waitLevel1;
            if ( this.data.waitTime < 30 ) {
                coLabel = R.color.waitLevel1;
            } else if ( this.data.waitTime < 60 ) {
                coLabel = R.color.waitLevel2;
            } else if ( this.data.waitTime < 90 ) {
                coLabel = R.color.waitLevel3;
            } else {
                coLabel = R.color.waitLevel4;
            }
            waitTime.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), coLabel));
            waitTimeMinutes.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), coLabel));
            waitTimeMinutes.setText(TDRAlert.localizedStr("wait_minutes"));

        } else {
            waitTimeGroup.setVisibility(View.INVISIBLE);
        }

        String updateStr = TDRAlert.localizedStr("official_update");
        update.setText(updateStr + " " + this.data.update);

        // Runs on every refresh so a reused row shows this restaurant's alert state, not the
        // previous one's.
        updateAlertBtnImage();

        // The listener is fixed at construction, so a holder built without one never gets tap
        // handlers. Each refresh replaces the earlier handlers rather than adding to them.
        if ( interactionListener != null ) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactionListener.onRequestWebView(RestaurantViewHolder.this.data.def.pageUrl);
                }
            });

            if ( prioritysheet != null ) {
                // The reservation button is shown only for restaurants offering priority seating,
                // matching the opPrioritysheet icon.
                prioritysheet.setVisibility(this.data.def.prioritysheet ? View.VISIBLE : View.GONE);
                prioritysheet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        interactionListener.onRequestRestaurantReservePage(RestaurantViewHolder.this.data.def.reserveUrl);
                    }
                });
            }

            if ( map != null ) {
                map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        interactionListener.onRequestMap(MarkerCategory.RESTAURANT.getInt(), RestaurantViewHolder.this.data.id);
                    }
                });
            }

            if ( alert != null ) {
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ON becomes OFF and any other state becomes ON. The button is INVISIBLE
                        // for states other than ON and OFF, and invisible views get no taps, so in
                        // practice this flips between the two. The image is updated before the
                        // listener is told, so the row changes at once.
                        RestaurantViewHolder.this.data.userpush = RestaurantViewHolder.this.data.userpush == PushIndividual.ON ? PushIndividual.OFF : PushIndividual.ON;
                        updateAlertBtnImage();
                        interactionListener.onRequestSetpushIndividual(PushDiv.RESTAURANT, RestaurantViewHolder.this.data.id, RestaurantViewHolder.this.data.userpush);
                    }
                });
            }
        }
    }

    /**
     * Returns early when the layout has no alert button. ON and OFF pick the matching favourite
     * image; any other userpush hides the button but keeps its space.
     */
    private void updateAlertBtnImage() {
        if ( alert == null ) return;

        if ( this.data.userpush == PushIndividual.ON ) {
            alert.setVisibility(View.VISIBLE);
            alert.setBackgroundResource(R.drawable.favorite_on);
        } else if ( this.data.userpush == PushIndividual.OFF ) {
            alert.setVisibility(View.VISIBLE);
            alert.setBackgroundResource(R.drawable.favorite_off);
        } else {
            alert.setVisibility(View.INVISIBLE);
        }
    }
}
