/*
 * Binds one map marker into a list row: its name, an optional thumbnail and optional snippet text.
 * The constructor resolves the row's views and sets fonts once, because RecyclerView reuses
 * holders. refresh runs for each marker shown, stores it in data and rewrites each shown field so
 * a reused row keeps nothing from the marker bound before. The thumbnail is loaded asynchronously
 * through TDRAlert, which is handed the caller's callback.
 */
package jp.pelvovo.tdralert.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.loader.OnLoadImageCallback;
import jp.pelvovo.tdralert.model.MapMarker;
import jp.pelvovo.tdralert.tabbed.OnTabbedInteractionListener;

public class MapinfoGeneralViewHolder extends RecyclerView.ViewHolder {

    public View view;
    public MapMarker data;

    private OnTabbedInteractionListener interactionListener;

    TextView name;
    ImageView thumbnail;
    TextView menu;

    ImageButton map;

    ImageView opDegitalprint;
    ImageView opMemorialphoto;
    ImageView opOriginalgoods;
    ImageView opMedal;
    ImageView opDelivery;


    public MapinfoGeneralViewHolder(View view, OnTabbedInteractionListener interactionListener) {
        super(view);

        this.view = view;
        this.interactionListener = interactionListener;

        name = view.findViewById(R.id.name);
        thumbnail = view.findViewById(R.id.thumbnail);
        menu = view.findViewById(R.id.menu);
        map = view.findViewById(R.id.map);

        opDegitalprint = view.findViewById(R.id.op_degitalprint);
        opMemorialphoto = view.findViewById(R.id.op_memorialphoto);
        opOriginalgoods = view.findViewById(R.id.op_originalgoods);
        opMedal = view.findViewById(R.id.op_medal);
        opDelivery = view.findViewById(R.id.op_delivery);

        TDRAlert.setFontFamily(name, true);
        TDRAlert.setFontFamily(menu, true);
    }

    @Override
    public String toString() {
        return super.toString() + " spot '" + data.name + "'";
    }

    /**
     * imgUrl and snippet must be non-null, since their lengths are read directly.
     */
    public void refresh(MapMarker data, OnLoadImageCallback callback) {
        this.data = data;
        if ( this.data == null ) TDRAlert.log("null!");

        name.setText( this.data.name );
        name.setTextColor( TDRAlert.getParkTheme().getColor4() );

        // load thumbnail image
        thumbnail.setVisibility( this.data.imgUrl.length() > 0 ? View.VISIBLE : View.GONE );
        // With an empty imgUrl the thumbnail is GONE and no load starts, so the row collapses
        // instead of keeping blank image space.
        if ( this.data.imgUrl.length() > 0 ) {
            TDRAlert.asyncLoadImage(this.data.imgUrl, thumbnail, callback);
        }

        // An empty snippet hides the menu label. The text is still set, so a reused row does not
        // keep the old marker's snippet.
        menu.setVisibility( this.data.snippet.length() > 0 ? View.VISIBLE : View.GONE );
        menu.setText(this.data.snippet);
    }
}
