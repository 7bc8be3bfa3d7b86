/*
 * Displays a section header row in a RecyclerView. The constructor looks up the section layout and
 * the name label once and applies the app font. refresh then binds a HeaderViewHolderData, setting
 * the label text and a park-specific text and background colour. The data field stays null until
 * the first refresh, so toString needs a prior refresh.
 */
package jp.pelvovo.tdralert.holder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.ParkType;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public View mView;
    public HeaderViewHolderData data;

    LinearLayout layout;
    TextView nameTextView;

    public HeaderViewHolder(View view) {
        super(view);
        mView = view;

        layout = view.findViewById(R.id.sectionLayout);
        nameTextView = view.findViewById(R.id.name);
        TDRAlert.setFontFamily(nameTextView, true);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + data.id + "'";
    }

    /**
     * Any park other than TDL, null included, gets the TDS colours. Colour 1 tints the text and
     * colour 3 fills the section background.
     */
    public void refresh(HeaderViewHolderData data) {
        this.data = data;
        nameTextView.setText(data.name);

        if ( data.park == ParkType.TDL ) {
            nameTextView.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.tdlColor1));
            layout.setBackgroundColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.tdlColor3));
        } else {
            nameTextView.setTextColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.tdsColor1));
            layout.setBackgroundColor(ContextCompat.getColor(TDRAlert.getContext(), R.color.tdsColor3));
        }
    }

    /**
     * Holds the id, park and display name for one header. MyRecyclerViewAdapter's BindDataHeader
     * extends it, so a header list item can be passed straight to refresh.
     */
    public static class HeaderViewHolderData {
        public String id;
        public ParkType park;
        public String name;

        public HeaderViewHolderData(String id, ParkType park, String name) {
            this.id = id;
            this.park = park;
            this.name = name;
        }
    }
}
