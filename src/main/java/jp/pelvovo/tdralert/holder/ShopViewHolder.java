/*
 * Fills one shop row from a Shop model: name, thumbnail, menu text, opening status and hours,
 * service icons, and a toggle for per-shop push alerts. It works like RestaurantViewHolder: the
 * constructor resolves views and fonts once, and refresh rewrites the fields. Given a listener,
 * refresh also attaches tap handlers for the web page, the map and the alert toggle.
 * updateAlertBtnImage mirrors data.userpush onto the alert button. Handlers read the data field at
 * tap time, so they act on the shop bound last.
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
import jp.pelvovo.tdralert.model.Shop;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;

public class ShopViewHolder extends RecyclerView.ViewHolder {

    public View view;
    public Shop data;

    private OnTabbedInteractionListener interactionListener;

    TextView name;
    ImageView thumbnail;
    TextView explain;
    TextView runStatus;
    ImageButton alert;
    ImageButton map;

    ImageView opDegitalprint;
    ImageView opMemorialphoto;
    ImageView opOriginalgoods;
    ImageView opMedal;
    ImageView opDelivery;


    public ShopViewHolder(View view, OnTabbedInteractionListener interactionListener) {
        super(view);

        this.view = view;
        this.interactionListener = interactionListener;

        name = view.findViewById(R.id.name);
        thumbnail = view.findViewById(R.id.thumbnail);
        // The menu view is held as explain and filled from def.menu.
        explain = view.findViewById(R.id.menu);
        runStatus = view.findViewById(R.id.runStatus);
        alert = view.findViewById(R.id.alert);
        map = view.findViewById(R.id.map);

        opDegitalprint = view.findViewById(R.id.op_degitalprint);
        opMemorialphoto = view.findViewById(R.id.op_memorialphoto);
        opOriginalgoods = view.findViewById(R.id.op_originalgoods);
        opMedal = view.findViewById(R.id.op_medal);
        opDelivery = view.findViewById(R.id.op_delivery);

        TDRAlert.setFontFamily(name, true);
        TDRAlert.setFontFamily(explain, true);
        TDRAlert.setFontFamily(runStatus, true);
    }

    @Override
    public String toString() {
        // Reads data.id, so it needs a prior refresh.
        return super.toString() + " '" + data.id + "'";
    }

    /**
     * The thumbnail URL is built by TDRAlert.getThumbnailUrl from the shop id and the SHOP
     * category.
     */
    public void refresh(final Shop data, OnLoadImageCallback callback) {
        this.data = data;
        if ( this.data == null ) TDRAlert.log("null!");

        name.setText( this.data.def.name );
        name.setTextColor( TDRAlert.getParkTheme().getColor4() );

        // load thumbnail image
        TDRAlert.asyncLoadImage(TDRAlert.getThumbnailUrl(this.data.id, MarkerCategory.SHOP), thumbnail, callback);

        explain.setText(this.data.def.menu);
        explain.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.tdrColor5));

        String runStatusStr = TDRAlert.getShopRunStatus(this.data.runStatus);
        // Hours are appended only when runStart is non-empty, giving for example "<status> 10:00 -
        // 21:00". A negative runStatus switches the line to the disabled colour.
        if ( this.data.runStart.length() > 0 ) {
            runStatus.setText(runStatusStr + " " + this.data.runStart + " - " + this.data.runEnd);
        } else {
            runStatus.setText(runStatusStr);
        }
        if ( this.data.runStatus >= 0 ) {
            runStatus.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_default_color));
        } else {
            runStatus.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.font_disabled_color));
        }

        // Each service icon is GONE when its flag is false, so it takes no space in the row.
        opDegitalprint.setVisibility(this.data.def.degitalprint ? View.VISIBLE : View.GONE);
        opMemorialphoto.setVisibility(this.data.def.memorialphoto ? View.VISIBLE : View.GONE);
        opOriginalgoods.setVisibility(this.data.def.originalgoods ? View.VISIBLE : View.GONE);
        opMedal.setVisibility(this.data.def.medal ? View.VISIBLE : View.GONE);
        opDelivery.setVisibility(this.data.def.delivery ? View.VISIBLE : View.GONE);

        // Called on each refresh so a recycled row does not keep the previous shop's alert state.
        updateAlertBtnImage();

        if ( interactionListener != null ) {
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactionListener.onRequestWebView(ShopViewHolder.this.data.def.pageUrl);
                }
            });

            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    interactionListener.onRequestMap(MarkerCategory.SHOP.getInt(), ShopViewHolder.this.data.id);
                }
            });

            if ( alert != null ) {
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips ON to OFF and anything else to ON. The button is INVISIBLE for
                        // other states and cannot be tapped then, so only ON and OFF reach here.
                        // The image changes before the listener is told, so the row updates at
                        // once.
                        ShopViewHolder.this.data.userpush = ShopViewHolder.this.data.userpush == PushIndividual.ON ? PushIndividual.OFF : PushIndividual.ON;
                        updateAlertBtnImage();
                        interactionListener.onRequestSetpushIndividual(PushDiv.SHOP, ShopViewHolder.this.data.id, ShopViewHolder.this.data.userpush);
                    }
                });
            }
        }
    }

    /**
     * Returns early when the layout has no alert button. ON and OFF pick the matching favourite
     * image; any other state hides the button while keeping its space.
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
