/*
 * Lists the shops of the selected park under area headers in a pull-to-refresh list. A swipe,
 * onActive or onUpdate requests data through TDRAlert.httpShop. The result is cached in
 * lastShopList, and refreshListView regroups it by area, applying the sort saved for the shop tab.
 * Every rebuild creates a new ShopItemRecyclerViewAdapter, which inflates shop rows and leaves
 * other row types to MyRecyclerViewAdapter. The host activity learns of the fragment once it is
 * ready and then decides when loads happen.
 */
package jp.pelvovo.tdralert.tabbed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.SharedData;
import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.holder.MyRecyclerViewAdapter;
import jp.pelvovo.tdralert.holder.ShopViewHolder;
import jp.pelvovo.tdralert.model.AreaDef;
import jp.pelvovo.tdralert.model.AttractionSort;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.Shop;
import jp.pelvovo.tdralert.model.TabTag;

public class ShopTabFragment extends Fragment implements
        MainTabFragmentInterface,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned only if the host context implements OnTabbedInteractionListener and reset on
     * detach. It is passed to every adapter so that shop rows can reach the host.
     */
    private OnTabbedInteractionListener mListener;
    /**
     * Null before the first successful response. It is kept so that a filter change regroups
     * without a new request.
     */
    private List<Shop> lastShopList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    public static ShopTabFragment newInstance() {
        ShopTabFragment fragment = new ShopTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_layout, container, false);
        recyclerView = view.findViewById(R.id.list);
        swipeRefresh = view.findViewById(R.id.refresh);
        // Registering this fragment routes a swipe-down gesture to onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host this fragment exists once the activity is created, so the host can drive
        // its loads.
        mListener.onInitializedFragment(this);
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

    @Override
    public void onRefresh() {
        getLatestDataAndRefresh();
    }

    @Override
    public void onActive() {
        // The request is given getActivity(), so a load starts only while the fragment is
        // attached.
        if (getActivity() != null) {
            getLatestDataAndRefresh();
        }
    }

    @Override
    public void onInactive() {

    }

    @Override
    public void onUpdate() {
        getLatestDataAndRefresh();
    }

    @Override
    public void onChangedAttractionSort() {
        // Only the filter changed, so the cached lastShopList is regrouped without a new request.
        // Before the first response there is none; the list comes with the new filter.
        if (lastShopList != null) refreshListView();
    }

    private void getLatestDataAndRefresh() {
        TDRAlert.httpShop(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object data) {
                // A null result keeps the previous list and stops the spinner.
                if (data != null) {
                    lastShopList = (List<Shop>) data;
                    refreshListView();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void refreshListView() {
        // Rows follow the theme's area order, with a header only for areas that have matches. For
        // example, areas A (one shop) and B (two shops) give [header A, item, header B, item,
        // item].
        List<MyRecyclerViewAdapter.IBindData> list = new ArrayList<>();
        AttractionSort selectedAttractionSort = SharedData.loadSelectedAttractionSort(TabTag.SHOP);
        for (AreaDef areaDef : TDRAlert.getParkTheme().getAreaDefList(TDRAlert.getAreaDefList(), TDRAlert.getAttractionDefList())) {
            List<Shop> matchShopList = new ArrayList<>();
            // Every area scans the whole cached list, so a shop appears under each area whose id
            // equals its def.areaId, and nowhere if none matches.
            for (Shop shop : lastShopList) { // ステキMap使えばいいのに…
                if (shop.def.areaId.equals(areaDef.id)) {
                    // FAV_ONLY drops every shop whose userpush is not ON; other sort values keep
                    // all shops.
                    if (selectedAttractionSort == AttractionSort.FAV_ONLY && shop.userpush != PushIndividual.ON) {
                        continue;
                    }
                    matchShopList.add(shop);
                }
            }
            if (matchShopList.size() > 0) {
                list.add(new MyRecyclerViewAdapter.BindDataHeader(areaDef.id, areaDef.park, areaDef.name));
                for (Shop shop : matchShopList) {
                    list.add(new MyRecyclerViewAdapter.BindDataItem<Shop>(shop, ShopItemRecyclerViewAdapter.VIEW_ITEM));
                }
            }
        }

        // リストのアダプタ設定
        ShopItemRecyclerViewAdapter adapter = new ShopItemRecyclerViewAdapter(list, mListener);
        // An existing adapter is replaced through swapAdapter with false, so RecyclerView keeps
        // its current views instead of removing and recycling them first.
        if (recyclerView.getAdapter() != null) {
            recyclerView.swapAdapter(adapter, false);
        } else {
            recyclerView.setAdapter(adapter);
        }
        // Ends the spinner after a successful rebuild, just as the null branch does.
        swipeRefresh.setRefreshing(false);

    }

    /**
     * Adds shop rows on top of MyRecyclerViewAdapter; every other view type is created and bound
     * by the base class.
     */
    public static class ShopItemRecyclerViewAdapter extends MyRecyclerViewAdapter {

        /**
         * View type stored in each shop BindDataItem and checked both when creating and when
         * binding rows.
         */
        public static int VIEW_ITEM = 1;
        private OnTabbedInteractionListener mListener;

        public ShopItemRecyclerViewAdapter(List<IBindData> itemList, OnTabbedInteractionListener listener) {
            super(itemList);
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_shop_item, parent, false);
                return new ShopViewHolder(view, mListener);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base class binds first. Shop rows are then filled from the Shop carried by their
            // BindDataItem, with null passed as the second argument to refresh.
            super.onBindViewHolder(holder, position);
            MyRecyclerViewAdapter.IBindData data = dataList.get(position);
            if (data.getBindDataType() == VIEW_ITEM) {
                ((ShopViewHolder) holder).refresh(((MyRecyclerViewAdapter.BindDataItem<Shop>) data).data, null);
            }
        }
    }
}
