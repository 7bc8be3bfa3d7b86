/*
 * Shows the restaurants of the selected park, grouped under area headers, in a pull-to-refresh
 * list. A swipe, onActive or onUpdate fetches fresh data through TDRAlert.httpRestaurant. The
 * result is cached in lastRestaurantList, and refreshListView turns it into a flat sequence of
 * header and item entries, filtered by the sort saved for the restaurant tab. Each rebuild
 * installs a new RestaurantItemRecyclerViewAdapter, which inflates restaurant rows itself and
 * leaves every other row type to MyRecyclerViewAdapter. The host activity is told once the
 * fragment is ready and then decides when data is loaded.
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
import jp.pelvovo.tdralert.holder.RestaurantViewHolder;
import jp.pelvovo.tdralert.model.AreaDef;
import jp.pelvovo.tdralert.model.AttractionSort;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.Restaurant;
import jp.pelvovo.tdralert.model.TabTag;

public class RestaurantTabFragment extends Fragment implements
        MainTabFragmentInterface,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only when the host context implements OnTabbedInteractionListener, and cleared on
     * detach. It is also handed to each adapter so that row holders can report to the host.
     */
    private OnTabbedInteractionListener mListener;
    /**
     * Null until the first successful fetch. It is kept so that a filter change can regroup the
     * rows without another request.
     */
    private List<Restaurant> lastRestaurantList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Attaches an empty argument Bundle; the fragment itself reads no arguments.
     */
    public static RestaurantTabFragment newInstance() {
        RestaurantTabFragment fragment = new RestaurantTabFragment();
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
        // Hands this fragment to the host once the activity exists; the host then calls onActive
        // or onUpdate when it chooses.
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
        // httpRestaurant is given getActivity(), so a fetch is started only while the fragment is
        // attached.
        if (getActivity() != null) {
            getLatestDataAndRefresh();
        }
    }

    @Override
    public void onUpdate() {
        getLatestDataAndRefresh();
    }

    @Override
    public void onChangedAttractionSort() {
        // Only the filter changed, so the list is rebuilt from lastRestaurantList without a new
        // request. Before the first response there is none; the list comes with the new filter.
        if (lastRestaurantList != null) refreshListView();
    }

    private void getLatestDataAndRefresh() {
        // The list is replaced only when the callback delivers data; on a null result the previous
        // list stays on screen and the spinner stops.
        TDRAlert.httpRestaurant(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object data) {
                if (data != null) {
                    lastRestaurantList = (List<Restaurant>) data;
                    refreshListView();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void refreshListView() {
        // Rows follow the order of the park theme's area list. For example, area A with two
        // matching restaurants and area B with none gives [header A, item, item], and B gets no
        // header at all.
        List<MyRecyclerViewAdapter.IBindData> list = new ArrayList<>();
        AttractionSort selectedAttractionSort = SharedData.loadSelectedAttractionSort(TabTag.RESTAURANT);
        for (AreaDef areaDef : TDRAlert.getParkTheme().getAreaDefList(TDRAlert.getAreaDefList(), TDRAlert.getAttractionDefList())) {
            List<Restaurant> matchRestaurantList = new ArrayList<>();
            // Every area scans the whole cached list, so a restaurant is listed under each area
            // whose id equals its def.areaId, and not at all if no area matches.
            for (Restaurant restaurant : lastRestaurantList) { // ステキMap使えばいいのに…
                if (restaurant.def.areaId.equals(areaDef.id)) {
                    // With FAV_ONLY, only restaurants whose userpush is ON are kept; every other
                    // sort value keeps all of them.
                    if (selectedAttractionSort == AttractionSort.FAV_ONLY && restaurant.userpush != PushIndividual.ON) {
                        continue;
                    }
                    matchRestaurantList.add(restaurant);
                }
            }
            if (matchRestaurantList.size() > 0) {
                list.add(new MyRecyclerViewAdapter.BindDataHeader(areaDef.id, areaDef.park, areaDef.name));
                for (Restaurant restaurant : matchRestaurantList) {
                    list.add(new MyRecyclerViewAdapter.BindDataItem<Restaurant>(restaurant, RestaurantItemRecyclerViewAdapter.VIEW_ITEM));
                }
            }
        }
        // リストのアダプタ設定
        RestaurantItemRecyclerViewAdapter adapter = new RestaurantItemRecyclerViewAdapter(list, mListener);
        // Once an adapter exists, swapAdapter replaces it, and passing false lets RecyclerView
        // keep its current views instead of removing and recycling them first.
        if (recyclerView.getAdapter() != null) {
            recyclerView.swapAdapter(adapter, false);
        } else {
            recyclerView.setAdapter(adapter);
        }
        // Stops the spinner on the success path, matching the null-result branch in the callback.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onInactive() {

    }

    /**
     * Row adapter that adds restaurant rows on top of MyRecyclerViewAdapter; all other view types
     * are created and bound by the base class.
     */
    public static class RestaurantItemRecyclerViewAdapter extends MyRecyclerViewAdapter {

        /**
         * View type stored in each restaurant BindDataItem and matched in both onCreateViewHolder
         * and onBindViewHolder.
         */
        public static int VIEW_ITEM = 1;
        private OnTabbedInteractionListener mListener;

        public RestaurantItemRecyclerViewAdapter(List<IBindData> itemList, OnTabbedInteractionListener listener) {
            super(itemList);
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_restaurant_item, parent, false);
                return new RestaurantViewHolder(view, mListener);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base class binds first. Restaurant rows are then filled from the Restaurant
            // carried by their BindDataItem, with null as the second argument to refresh.
            super.onBindViewHolder(holder, position);
            IBindData data = dataList.get(position);
            if (data.getBindDataType() == VIEW_ITEM) {
                ((RestaurantViewHolder) holder).refresh(((BindDataItem<Restaurant>) data).data, null);
            }
        }
    }
}
