/*
 * Displays a closable list of spots: one header row followed by one row per spot from
 * TDRAlert.getSpotList(), built once when the view is created. The header is handled by the shared
 * MyRecyclerViewAdapter, while the inner adapter handles the VIEW_ITEM type itself with
 * SpotViewHolder. Tapping a spot row passes that spot's category to the listener's onRequestMap
 * and then pops this fragment off the back stack, which the close button also does.
 */
package jp.pelvovo.tdralert.tabbed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.holder.MyRecyclerViewAdapter;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.Spot;

public class SpotListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ImageButton closeBtn;

    /**
     * View type for spot rows. The adapter checks both viewType and getBindDataType() against it
     * to decide which rows it handles itself.
     */
    private static int VIEW_ITEM = 1;

    private OnTabbedInteractionListener mListener;

    public SpotListFragment() {
    }

    public static SpotListFragment newInstance() {
        SpotListFragment fragment = new SpotListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_spot_list, container, false);

        recyclerView = view.findViewById(R.id.list);

        closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // Runs inside onCreateView, after recyclerView is found. By then onAttach has already set
        // mListener, and that value is handed to the adapter.
        initList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTabbedInteractionListener) {
            mListener = (OnTabbedInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * フラグメントを閉じます
     */
    private void closeFragment() {
        // This pops the back-stack entry that added this fragment. It calls getActivity, so it must
        // run while the fragment is attached.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds the rows once; nothing in this class rebuilds them later. The header gets id "1" and
     * the selected park, and each spot is wrapped with VIEW_ITEM so the subclass adapter binds it.
     */
    private void initList() {

        List<MyRecyclerViewAdapter.IBindData> dataList = new ArrayList<>();

        ParkType type = TDRAlert.getSelectedPark();

        dataList.add(new MyRecyclerViewAdapter.BindDataHeader("1", type, TDRAlert.localizedStr("spot_header")));

        for(Spot spot : TDRAlert.getSpotList()) {
            dataList.add(new MyRecyclerViewAdapter.BindDataItem(spot, VIEW_ITEM));
        }
        SpotItemRecyclerViewAdapter adapter = new SpotItemRecyclerViewAdapter(dataList, mListener);
        if(recyclerView.getAdapter() != null) {
            recyclerView.swapAdapter(adapter, false);
        }
        else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Passes the category and an empty string to the listener, then closes this list. It uses the
     * fragment's mListener, not the adapter's copy.
     */
    private void showMap(int category) {
        mListener.onRequestMap(category, "");
        closeFragment();
    }

    public class SpotViewHolder extends RecyclerView.ViewHolder {
        public View view;

        TextView title;
        ImageView thumbnail;
        ViewGroup linkLayout;
        public Spot data;

        public SpotViewHolder(View view) {
            super(view); // 表示するViewを渡す
            this.view = view;

            linkLayout = view.findViewById(R.id.linkLayout);
            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.thumbnail);

            TDRAlert.setFontFamily(title, true);
        }

        public void refresh(Spot data) {
            this.data = data;
            title.setText(this.data.name);
            // Builds the drawable name from the category, so category 3 looks up "map_spot3".
            // getIdentifier returns 0 when no drawable of that name exists.
            int resId = getResources().getIdentifier("map_spot" + this.data.category, "drawable", getActivity().getPackageName());
            thumbnail.setImageResource(resId);

            // A new click listener is set on each bind, and it reads data when clicked. A recycled
            // holder therefore opens the map for the spot it currently shows.
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMap(SpotViewHolder.this.data.category);
                }
            });
        }
    }

    public class SpotItemRecyclerViewAdapter extends MyRecyclerViewAdapter {

        private OnTabbedInteractionListener mListener;

        public SpotItemRecyclerViewAdapter(List<IBindData> items, OnTabbedInteractionListener listener) {
            super(items);
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any other view type, such as the header's, is left to the base adapter.
            if(viewType == VIEW_ITEM) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_spot_item, parent, false);
                return new SpotViewHolder(view);
            }
            else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base adapter binds first, then rows tagged VIEW_ITEM are bound here as spots.
            super.onBindViewHolder(holder, position);
            final MyRecyclerViewAdapter.IBindData data = dataList.get(position);
            if(data.getBindDataType() == VIEW_ITEM) {
                SpotViewHolder sHolder = (SpotViewHolder)holder;
                MyRecyclerViewAdapter.BindDataItem item = (MyRecyclerViewAdapter.BindDataItem) data;
                sHolder.refresh((Spot)item.data);
            }
        }
    }

}
