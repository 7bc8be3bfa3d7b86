/*
 * Drives a RecyclerView from a list of IBindData items, each of which reports its own view type.
 * getItemViewType asks the item at a position for its type, and onCreateViewHolder inflates a
 * holder for that type. onBindViewHolder then casts the item back to its concrete class and hands
 * it to the holder. Only the header type is inflated and bound here.
 */
package jp.pelvovo.tdralert.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.pelvovo.tdralert.R;
import jp.pelvovo.tdralert.model.ParkType;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * As a non-final static, this is 0 until assigned. A BindDataItem whose viewtype equals it is
     * treated as a header and cast to BindDataHeader.
     */
    public static int VIEW_HEADER;

    public interface IBindData {
        int getBindDataType();
    }

    public static class BindDataHeader extends HeaderViewHolder.HeaderViewHolderData implements IBindData {
        public BindDataHeader(String id, ParkType park, String name) {
            super(id, park, name);
        }

        public int getBindDataType() {
            return VIEW_HEADER;
        }
    }

    public static class BindDataItem<T> implements IBindData {
        public T data;
        public int viewtype;
        public BindDataItem(T data, int viewtype) {
            this.data = data;
            this.viewtype = viewtype;
        }
        public int getBindDataType() {
            return viewtype;
        }
    }

    /**
     * The list passed in is kept by reference, so later changes to it show once RecyclerView is
     * notified.
     */
    protected List<IBindData> dataList;

    public MyRecyclerViewAdapter(List<IBindData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ( viewType == VIEW_HEADER ) {
            // attachToRoot is false because RecyclerView adds the row itself. parent is still
            // passed so that the layout params resolve.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listheader, parent, false);
            return new HeaderViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IBindData data = dataList.get(position);

        if ( data.getBindDataType() == VIEW_HEADER ) {
            HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
            viewHolder.refresh( (BindDataHeader)data );
        }
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getBindDataType();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
