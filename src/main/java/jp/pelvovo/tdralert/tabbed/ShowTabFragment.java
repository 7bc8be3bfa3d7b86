/*
 * Displays the park's shows in a pull-to-refresh list with two sections: regular shows, and
 * atmosphere entries only when the saved language id is "ja". A swipe, tab activation or update
 * fetches data through TDRAlert.httpShow, splits it by def.atmosphere into two cached lists, and
 * rebuilds the rows from those caches. A sort change rebuilds from the caches without a new fetch.
 * The flat row list mixes header and item wrappers tagged by BindDataType, whose int value is the
 * RecyclerView view type that the inner adapter maps back to a layout and holder.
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
import jp.pelvovo.tdralert.holder.AtmosphereViewHolder;
import jp.pelvovo.tdralert.holder.HeaderViewHolder;
import jp.pelvovo.tdralert.holder.ShowViewHolder;
import jp.pelvovo.tdralert.model.AttractionSort;
import jp.pelvovo.tdralert.model.ParkType;
import jp.pelvovo.tdralert.model.PushIndividual;
import jp.pelvovo.tdralert.model.Show;
import jp.pelvovo.tdralert.model.TabTag;

public class ShowTabFragment extends Fragment implements MainTabFragmentInterface, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private OnTabbedInteractionListener mListener;

    /**
     * Cached results of the last successful fetch. Both stay null until the first one, which is
     * why onChangedAttractionSort checks before rebuilding. Each successful fetch replaces both
     * lists with new ones.
     */
    private List<Show> lastShowList;
    private List<Show> lastAtmosphereList;

    public ShowTabFragment() {
    }

    public static ShowTabFragment newInstance() {
        ShowTabFragment fragment = new ShowTabFragment();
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
        View view = inflater.inflate(R.layout.fragment_show_list, container, false);

        recyclerView = view.findViewById(R.id.list);
        swipeRefresh = view.findViewById(R.id.refresh);
        // A pull-down gesture calls onRefresh on this fragment, which fetches again.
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

        // Tells the listener that the views now exist. mListener is set only in onAttach, and only
        // when the host implements OnTabbedInteractionListener.
        mListener.onInitializedFragment(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null, and the view holders
        // receive this same reference.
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
        // Skips the fetch while no activity is attached, since httpShow is given getActivity().
        if(getActivity() != null) {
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
        // Before the first show data has come there is no list; it comes with the new sort.
        if (lastShowList != null) refreshListView();
    }

    private void getLatestDataAndRefresh() {
        TDRAlert.httpShow(getActivity(), new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object response) {
                // A null result leaves the previous lists and the current adapter untouched, and
                // only stops the refresh spinner.
                if (response != null) {
                    // The response arrives as Object and is cast to List<Show> without a check.
                    List<Show> data = (List<Show>) response;
                    lastShowList = new ArrayList<>();
                    lastAtmosphereList = new ArrayList<>();

                    // Splits on def.atmosphere. A value of 0 goes to the show list and any other
                    // value, for example 1, goes to the atmosphere list. Each list keeps the
                    // response order.
                    for(Show show : data) {
                        if(show.def.atmosphere == 0) {
                            lastShowList.add(show);
                        }
                        else {
                            lastAtmosphereList.add(show);
                        }
                    }
                    // refreshListView also stops the spinner, so both branches end the refresh.
                    refreshListView();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds the flat row list from the cached lists and installs a new adapter each time, so both
     * lists must be non-null. Under FAV_ONLY only shows whose userpush is ON are kept, but headers
     * are always added, so an empty section still shows its header. Example: with language "ja",
     * FAV_ONLY, 3 shows of which 1 is ON, and 2 atmosphere entries of which none is ON, the rows
     * are the show header, 1 show and the atmosphere header.
     */
    private void refreshListView() {
        List<IBindData> dataList = new ArrayList<IBindData>();
        ParkType type = TDRAlert.getSelectedPark();
        AttractionSort sort = SharedData.loadSelectedAttractionSort(TabTag.SHOW);

        //ショー
        dataList.add(new BindDataHeader("1", type, TDRAlert.localizedStr("show_header")));
        for(Show show : lastShowList) {
            if(sort == AttractionSort.FAV_ONLY && show.userpush != PushIndividual.ON) {
                continue;
            }
            dataList.add(new BindDataShowItem(show));
        }

        // The atmosphere section, header included, is added only when the saved language id equals
        // "ja" exactly. Any other language shows regular shows only.
        if(SharedData.loadLanguageId().equals("ja")) {
            //雰囲気系
            dataList.add(new BindDataHeader("1", type, TDRAlert.localizedStr("atmosphere_header")));
            for (Show show : lastAtmosphereList) {
                if (sort == AttractionSort.FAV_ONLY && show.userpush != PushIndividual.ON) {
                    continue;
                }
                dataList.add(new BindDataAtmosphereItem(show));
            }
        }

        ShowItemRecyclerViewAdapter adapter = new ShowItemRecyclerViewAdapter(dataList);
        // The first build sets the adapter. Later builds swap it with
        // removeAndRecycleExistingViews set to false, so the current views are not force-recycled
        // first.
        if(recyclerView.getAdapter() != null) {
            recyclerView.swapAdapter(adapter, false);
        }
        else {
            recyclerView.setAdapter(adapter);
        }
        // Stops the pull-to-refresh spinner on both the fetch path and the sort-change path.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Header row wrapper. It reports HEADER so the adapter inflates the header layout, and every
     * caller here passes the id "1".
     */
    class BindDataHeader extends HeaderViewHolder.HeaderViewHolderData implements IBindData {
        public BindDataHeader(String id, ParkType type, String text) {
            super(id, type, text);
        }

        @Override
        public BindDataType getBindDataType() {
            return BindDataType.HEADER;
        }
    }

    /**
     * Wraps a regular show row. Its data goes to ShowViewHolder.refresh on bind.
     */
    public class BindDataShowItem implements IBindData {
        public Show data;

        public BindDataShowItem(Show data) {
            this.data = data;
        }

        @Override
        public BindDataType getBindDataType() {
            return BindDataType.SHOW_ITEM;
        }
    }
    /**
     * Has the same shape as BindDataShowItem but is tagged ATMOSPHERE_ITEM, so it gets the
     * atmosphere layout and holder.
     */
    public class BindDataAtmosphereItem implements IBindData {
        public Show data;

        public BindDataAtmosphereItem(Show data) {
            this.data = data;
        }

        @Override
        public BindDataType getBindDataType() {
            return BindDataType.ATMOSPHERE_ITEM;
        }
    }

    interface IBindData {
        public BindDataType getBindDataType();
    }

    /**
     * The int values serve as RecyclerView view types. They must stay distinct, because
     * valueOf(int) returns the first match.
     */
    enum BindDataType{
        HEADER(1),
        SHOW_ITEM(2),
        ATMOSPHERE_ITEM(3),
        ;

        private final int val;
        BindDataType(int val) {
            this.val = val;
        }
        public int getInt() {
            return this.val;
        }
        /**
         * Adds a lookup by int value beside the built-in valueOf(String). For example, 2 gives
         * SHOW_ITEM, and an unmapped number such as 0 throws IllegalArgumentException.
         */
        public static BindDataType valueOf(int num) {
            for(BindDataType type : values()) {
                if (type.getInt() == num) {
                    return type;
                }
            }
            throw new IllegalArgumentException("no such enum object for the val: " + num);
        }
    }

    public class ShowItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<IBindData> dataList;
        public ShowItemRecyclerViewAdapter(List<IBindData> items) {
            dataList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType, so here it is always the int of one of the
            // three constants.
            BindDataType type = BindDataType.valueOf(viewType);
            View view;
            switch(type) {
                case HEADER:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_listheader, parent, false);
                    return new HeaderViewHolder(view);
                case SHOW_ITEM:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_show_item, parent, false);
                    // Item holders receive mListener, which may be null when the host does not
                    // implement the listener.
                    return new ShowViewHolder(view, mListener);
                case ATMOSPHERE_ITEM:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_atmosphere_item, parent, false);
                    return new AtmosphereViewHolder(view, mListener);

            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts below hold because each wrapper class returns a fixed type, and that type
            // decided which holder was created for the same view type.
            final IBindData data = dataList.get(position);
            switch(data.getBindDataType()) {
                case HEADER:
                    HeaderViewHolder mHolder = (HeaderViewHolder) holder;
                    mHolder.refresh((BindDataHeader) data);
                    break;
                case SHOW_ITEM:
                    ShowViewHolder sHolder = (ShowViewHolder) holder;
                    BindDataShowItem showItem = (BindDataShowItem) data;
                    sHolder.refresh(showItem.data);
                    break;
                case ATMOSPHERE_ITEM:
                    AtmosphereViewHolder aHolder = (AtmosphereViewHolder) holder;
                    BindDataAtmosphereItem atmosphereItem = (BindDataAtmosphereItem)data;
                    aHolder.refresh(atmosphereItem.data);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Maps each row to its constant's int, which onCreateViewHolder turns back into a
            // BindDataType.
            return dataList.get(position).getBindDataType().getInt();
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

    }
}
