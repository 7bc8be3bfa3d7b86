/*
 * Shows the greeting tab as one header row followed by greeting rows, fetched from
 * TDRAlert.httpGreet on pull-to-refresh, when the tab becomes active, or on an update call. The
 * fetched list is cached in lastGreetList so that a sort change can rebuild the rows without a new
 * request. Rows are IBindData values whose BindDataType supplies the adapter's integer view types
 * and maps them back when holders are created. The hosting activity, as
 * OnTabbedInteractionListener, is told when the fragment is ready and is handed to each greeting
 * row's view holder.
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
import jp.pelvovo.tdralert.holder.GreetViewHolder;
import jp.pelvovo.tdralert.holder.HeaderViewHolder;
import jp.pelvovo.tdralert.model.AttractionSort;
import jp.pelvovo.tdralert.model.Greet;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.TabTag;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnTabbedInteractionListener}
 * interface.
 */
public class GreetTabFragment extends Fragment implements MainTabFragmentInterface, SwipeRefreshLayout.OnRefreshListener {

    // ---------------------------
    // field:

    private OnTabbedInteractionListener mListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Null until the first successful httpGreet result; refreshListView reads it.
     */
    private List<Greet> lastGreetList;


    // ---------------------------
    // method:

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GreetTabFragment() {
    }

    public static GreetTabFragment newInstance() {
        GreetTabFragment fragment = new GreetTabFragment();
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
        View view = inflater.inflate(R.layout.fragment_greet_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        swipeRefresh = view.findViewById(R.id.refresh);
        // Pull-to-refresh calls onRefresh; the fetch callback stops the spinner in both outcomes.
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
        // Any context that does not implement the listener leaves mListener null.
        if (context instanceof OnTabbedInteractionListener) {
            mListener = (OnTabbedInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        // The fetch is given the activity; without one, no request is made.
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

    public void onChangedAttractionSort(){
        // Uses the cached list only; before the first fetch has completed there is none, and the
        // list comes with the new sort when it arrives.
        if (lastGreetList != null) refreshListView();
    }


    // ---------------------------
    // util method:

    private void getLatestDataAndRefresh(){
        TDRAlert.httpGreet(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object data) {
                // A null result keeps the old list and stops the refresh spinner.
                if (data != null){
                    // The cache is stored before the rebuild so that onChangedAttractionSort can
                    // reuse it.
                    lastGreetList = (List<Greet>)data;
                    refreshListView();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Unlike the attraction list, there is no grouping: one header for the selected park, titled
     * from the localized "greet_header" string, comes first, then each greeting in list order. An
     * empty or fully filtered list still shows the header alone.
     */
    private void refreshListView() {
        List<IBindData> bindDataList = new ArrayList();
        ParkType currentPark = TDRAlert.getSelectedPark();
        bindDataList.add(new BindDataHeader("1", currentPark, TDRAlert.localizedStr("greet_header")));
        // Only FAV_ONLY changes this list, keeping greetings whose userpush is ON; FP_ONLY and any
        // other sort keep every greeting.
        AttractionSort sort = SharedData.loadSelectedAttractionSort(TabTag.GREET);
        for(Greet greet : lastGreetList) {
            //filter:
            if (sort == AttractionSort.FAV_ONLY && greet.userpush != PushIndividual.ON) {
                continue;
            }
            bindDataList.add(new BindDataItem(greet));
        }
        GreetItemRecyclerViewAdapter adapter = new GreetItemRecyclerViewAdapter(bindDataList);
        // The first build uses setAdapter; later builds swap in the new adapter and leave existing
        // views in place instead of recycling them all.
        if (recyclerView.getAdapter() != null){
            recyclerView.swapAdapter(adapter, false);
        }
        else{
            recyclerView.setAdapter(adapter);
        }
        swipeRefresh.setRefreshing(false);
    }


    // ---------------------------
    // recycler view:

    enum BindDataType{
        /**
         * 1 and 2 are the RecyclerView view-type integers; they must stay distinct for valueOf to
         * map them back.
         */
        HEADER(1),
        ITEM(2);

        private final int val;

        BindDataType(int val) {
            this.val = val;
        }

        public int getInt() {
            return val;
        }

        /**
         * Searches the constants in order; an integer that matches none, such as 0, throws
         * IllegalArgumentException, so only values from getInt map back.
         */
        public static BindDataType valueOf(int val) {
            for (BindDataType type : BindDataType.values()) {
                if (type.getInt() == val) {
                    return type;
                }
            }
            throw new IllegalArgumentException("no such enum object for the val: " + val);
        }
    }


    public class GreetItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<IBindData> dataList;

        public GreetItemRecyclerViewAdapter(List<IBindData> dataList) {
            this.dataList = dataList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeInt){
            // The integer here is one that getItemViewType produced with getInt, so the lookup
            // finds a constant.
            BindDataType viewType = BindDataType.valueOf(viewTypeInt);
            View view;
            switch (viewType){
                case HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listheader, parent, false);
                    return new HeaderViewHolder(view);
                case ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_greet_item, parent, false);
                    return new GreetViewHolder(view, mListener);
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IBindData data = dataList.get(position);
            // The casts rely on each row's kind: a BindDataHeader is itself header data for
            // HeaderViewHolder, and a BindDataItem wraps the Greet.
            switch (data.getBindDataType()){
                case HEADER:
                    ((HeaderViewHolder) holder).refresh((BindDataHeader)data);
                    break;
                case ITEM:
                    ((GreetViewHolder)holder).refresh(((BindDataItem)data).data);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            IBindData data = dataList.get(position);
            return data.getBindDataType().getInt();
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

    }

    /**
     * The shared row type that lets header and item rows sit in one list and report their view
     * type.
     */
    interface IBindData{
        BindDataType getBindDataType();
    }

    /**
     * Extends the header holder's data type, so a header row can be passed to
     * HeaderViewHolder.refresh unchanged.
     */
    class BindDataHeader extends HeaderViewHolder.HeaderViewHolderData implements IBindData{

        public BindDataHeader(String id, ParkType park, String name) {
            super(id, park, name);
        }

        public BindDataType getBindDataType(){
            return BindDataType.HEADER;
        }
    }

    /**
     * An item row that wraps one Greet, which GreetViewHolder receives through the public data
     * field.
     */
    public class BindDataItem implements IBindData {

        public Greet data;

        public BindDataItem(Greet data){
            this.data = data;
        }

        public BindDataType getBindDataType(){
            return BindDataType.ITEM;
        }
    }

}
