// Stand-in for the draglistview library's com.woxthebox.draglistview.DragItemAdapter: a RecyclerView adapter over
// a list of items that the drag list can reorder. Subclasses give onCreateViewHolder, onBindViewHolder (calling
// super) and getUniqueItemId; their ViewHolder extends DragItemAdapter.ViewHolder.
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mItemList;

    public abstract long getUniqueItemId(int position);

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /** Moves the item at fromPos to toPos in the list and shows the new order. */
    public void changeItemPosition(int fromPos, int toPos) {
        if (mItemList != null && mItemList.size() > fromPos && mItemList.size() > toPos) {
            mItemList.add(toPos, mItemList.remove(fromPos));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.mItemId = getUniqueItemId(position);
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        /** the view (handleResId) that starts a drag when touched */
        public View mGrabView;
        public long mItemId;

        /**
         * dragOnLongPress is ignored, so a drag always starts on touching the grab view; in the
         * library, true makes the drag wait for a long press on it.
         */
        public ViewHolder(final View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            mGrabView = itemView.findViewById(handleResId);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemLongClicked(view);
                }
            });
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
