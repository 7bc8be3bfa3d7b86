/*
 * Shows the attraction tab as a list grouped by park area, fetched again on pull-to-refresh, when
 * the tab becomes active, or on an update call. getLatestDataAndRefresh asks
 * TDRAlert.httpAttraction for data and caches it in lastAtrcList. refreshListView then filters
 * that cache by the saved sort and flattens it into header and item rows for a new adapter. Both
 * paths touch recyclerView and swipeRefresh, so onCreateView must have run first. The hosting
 * activity, as OnTabbedInteractionListener, is told when the fragment is ready and is handed to
 * each attraction row's view holder.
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
import jp.pelvovo.tdralert.holder.AttractionViewHolder;
import jp.pelvovo.tdralert.holder.HeaderViewHolder;
import jp.pelvovo.tdralert.model.AreaDef;
import jp.pelvovo.tdralert.model.Attraction;
import jp.pelvovo.tdralert.model.AttractionSort;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.TabTag;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnTabbedInteractionListener}
 * interface.
 */
public class AttractionItemFragment extends Fragment implements MainTabFragmentInterface, SwipeRefreshLayout.OnRefreshListener {

    // ---------------------------
    // field:

    private OnTabbedInteractionListener mListener;
    /**
     * Set in onCreateView; every rebuild puts a new adapter into it.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * The latest list from httpAttraction; it is null until the first successful fetch and is
     * reused when only the sort changes.
     */
    private List<Attraction> lastAtrcList;


    // ---------------------------
    // method:

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AttractionItemFragment() {
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    public static AttractionItemFragment newInstance() {
        AttractionItemFragment fragment = new AttractionItemFragment();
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
        View view = inflater.inflate(R.layout.fragment_attractionitem_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        swipeRefresh = view.findViewById(R.id.refresh);
        // Pull-to-refresh calls onRefresh, which fetches again; the fetch callback stops the
        // spinner whether or not data arrives.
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
        // Runs after onAttach, which sets mListener when the host implements
        // OnTabbedInteractionListener.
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
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }


    // ---------------------------
    // event:

    public void onRefresh(){
        getLatestDataAndRefresh();
    }


    // ---------------------------
    // Implementation of: MainTabFragmentInterface


    public void onActive(){
        // The fetch is given the activity; when the fragment has none, the call is skipped and no
        // request is made.
        if (getActivity() != null) {
            getLatestDataAndRefresh();
        }
    }

    public void onInactive(){

    }

    public void onUpdate() {
        // Unlike onActive, this fetches without checking for an attached activity.
        getLatestDataAndRefresh();
    }

    /**
     * Uses the cached list only; before the first fetch has completed there is none, and the list
     * comes with the new sort when it arrives.
     */
    public void onChangedAttractionSort(){
        if (lastAtrcList != null) refreshListView();
    }


    // ---------------------------
    // util method:

    private void getLatestDataAndRefresh(){
        TDRAlert.httpAttraction(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object data) {
                // A null result keeps the old list and stops the refresh spinner.
                if (data != null){
                    // The cache is replaced before the rebuild so that a later sort change reuses
                    // this list.
                    lastAtrcList = (List<Attraction>)data;
                    refreshListView();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Rebuilds every row from lastAtrcList, so it must run only once that list is set. For each
     * area from the park theme, it keeps the attractions whose def.areaId equals the area id, then
     * trims them by the sort: FP_ONLY keeps those with def.fpflag, FAV_ONLY keeps those whose
     * userpush is ON, and any other sort keeps all. An area with matches yields a header row and
     * then its attractions in list order; an area with none yields no rows. For example, area A
     * with 2 matches and area B with 0 give 3 rows: header A, item, item.
     */
    private void refreshListView(){
        List<BindData> bindDataList = new ArrayList();
        AttractionSort sort = SharedData.loadSelectedAttractionSort(TabTag.ATTRACTION);
        // Row order follows the area order the park theme returns from the full area and
        // attraction definitions, not the order of the fetched list.
        List<AreaDef> areaDefList = TDRAlert.getParkTheme().getAreaDefList(TDRAlert.getAreaDefList(), TDRAlert.getAttractionDefList());
        for(AreaDef areaDef : areaDefList){
            List<Attraction> matchAtrcList = new ArrayList<>();
            // Each area scans the whole list, so an attraction whose areaId matches no area never
            // appears.
            for(Attraction atrc : lastAtrcList){
                //filter:
                if(!atrc.def.areaId.equals(areaDef.id)){
                    continue;
                }
                if (sort == AttractionSort.FP_ONLY && !atrc.def.fpflag) {
                    continue;
                }
                if (sort == AttractionSort.FAV_ONLY && atrc.userpush != PushIndividual.ON) {
                    continue;
                }
                matchAtrcList.add(atrc);
            }
            if (matchAtrcList.size() > 0){
                bindDataList.add(new BindData(areaDef));
                for(Attraction atrc : matchAtrcList){
                    bindDataList.add(new BindData(atrc));
                }
            }
        }
        AttractionItemRecyclerViewAdapter adapter = new AttractionItemRecyclerViewAdapter(bindDataList, mListener);
        // The first build has no adapter to swap, so setAdapter is used; after that, swapAdapter
        // with false leaves existing views in place instead of recycling them all.
        if (recyclerView.getAdapter() != null){
            recyclerView.swapAdapter(adapter, false);
        }
        else{
            recyclerView.setAdapter(adapter);
        }
        // Stops the pull-to-refresh spinner once the rows are set, also when the rebuild came from
        // a sort change.
        swipeRefresh.setRefreshing(false);
    }


    // ---------------------------
    // recycler view:

    public class AttractionItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<BindData> dataList;

        public AttractionItemRecyclerViewAdapter(List<BindData> dataList, OnTabbedInteractionListener listener) {
            // Each refresh builds a new adapter over a new row list instead of changing this one.
            this.dataList = dataList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            // getItemViewType returns each row's bindType, so the layout chosen here matches
            // whether the row is a header or an item.
            if (viewType == BindData.HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_listheader, parent, false);
                return new HeaderViewHolder(view);
            }
            else if (viewType == BindData.ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_attractionitem, parent, false);
                return new AttractionViewHolder(view, mListener);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BindData data = dataList.get(position);
            // Header rows turn the area's id, park and name into header data; item rows pass the
            // attraction as it is.
            if (data.bindType == BindData.HEADER) {
                ((HeaderViewHolder) holder).refresh(
                        new HeaderViewHolder.HeaderViewHolderData(
                                data.areaDefData.id, data.areaDefData.park, data.areaDefData.name
                        )
                );
            }
            else if (data.bindType == BindData.ITEM) {
                ((AttractionViewHolder) holder).refresh(data.atrcData);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row's bindType is used directly as the view type: 0 for headers and 1 for items.
            return dataList.get(position).bindType;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

    }

    /**
     * One row of the flat list, either a header built from an AreaDef or an item built from an
     * Attraction. Only the field for its kind is set, and bindType says which kind it is.
     */
    public class BindData {

        int bindType;
        AreaDef areaDefData;
        Attraction atrcData;

        public static final int HEADER = 0;
        public static final int ITEM = 1;

        public BindData(AreaDef areaDef){
            this.bindType = BindData.HEADER;
            this.areaDefData = areaDef;
        }

        public BindData(Attraction atrc){
            this.bindType = BindData.ITEM;
            this.atrcData = atrc;
        }

    }

}
