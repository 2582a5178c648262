// Stand-in for the draglistview library's com.woxthebox.draglistview.swipe.ListSwipeHelper: here only its listener
// types. The swipe itself is followed by each ListSwipeItem row, which tells the listener that its DragListView was
// given (DragListView.setSwipeListener).
package com.woxthebox.draglistview.swipe;

public class ListSwipeHelper {

    public interface OnSwipeListener {
        void onItemSwipeStarted(ListSwipeItem item);

        void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection);

        void onItemSwiping(ListSwipeItem item, float swipedDistanceX);
    }

    public abstract static class OnSwipeListenerAdapter implements OnSwipeListener {
        @Override
        public void onItemSwipeStarted(ListSwipeItem item) {
        }

        @Override
        public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
        }

        @Override
        public void onItemSwiping(ListSwipeItem item, float swipedDistanceX) {
        }
    }
}
