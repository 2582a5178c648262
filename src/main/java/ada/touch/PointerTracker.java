/*
 * Keeps the ids of pointers in the order they went down. classifyTouch maps each MotionEvent to an
 * int code: 1 when a single touch starts or resumes, 2 for a one-pointer move, 4 on the final up,
 * and 0 otherwise. It also stores the event, so getPrimaryPosition can read the coordinates of the
 * earliest tracked pointer from that last event. getPrimaryPosition returns false while no id is
 * tracked, which covers the time before any classifyTouch call. reset clears the ids but keeps the
 * last event.
 */
package ada.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class to identify and track which pointers have been added to an underlying active touch.
 */
public class PointerTracker extends TouchDetector {
    /**
     * Ids are boxed Integers, so remove(int) below removes by index, not by value.
     */
    private CopyOnWriteArrayList<Integer> activePointerIds;
    private MotionEvent lastEvent;

    public PointerTracker() {
        lastEvent = null;
        activePointerIds = new CopyOnWriteArrayList<>();
    }

    /**
     * Resolve a pointerId to the correct index
     */
    private int findPointerIndex(MotionEvent event, int pointerId) {
        // Scans the event's pointers and returns MotionEvent.INVALID_POINTER_ID (-1) when the id
        // is absent.
        for (int i = 0, cnt = event.getPointerCount(); i < cnt; i++) {
            if (pointerId == event.getPointerId(i))
                return i;
        }
        return MotionEvent.INVALID_POINTER_ID;
    }

    public int classifyTouch(MotionEvent event) {
        // getAction carries the pointer index in its high bits; action_id is the index of the
        // pointer that went down or up.
        int action = event.getAction(), // Android-specific action mask
                action_val = action & MotionEvent.ACTION_MASK, // Standard Action masked out from Android mask
                action_id = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                pointer_count = event.getPointerCount();

        lastEvent = event;

        switch (action_val) {
            case MotionEvent.ACTION_DOWN: {
                activePointerIds.add(event.getPointerId(0));
                return 1;
            }
            // Removes the last id added. On an empty list, remove(-1) throws and the catch
            // swallows it, so code 4 is still returned.
            case MotionEvent.ACTION_UP:
                try {
                    activePointerIds.remove(activePointerIds.size() - 1);
                } catch (Exception e) {
                }
                return 4;
            // An extra pointer going down is recorded but returns 0.
            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerIds.add(event.getPointerId(action_id));
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int action_pointer_id = event.getPointerId(action_id);
                int i = 0;
                for (int sz = activePointerIds.size();
                     i != sz; ++i) {
                    // Comparing the Integer with an int unboxes it, so ids compare by value.
                    if (activePointerIds.get(i) == action_pointer_id) {
                        activePointerIds.remove(i);
                        break;
                    }
                }
                // i is the removed position, or the list size when the pointer was not tracked
                if (i > 1)
                    break;

                // The event's pointer count still includes the lifting pointer, so 2 means one
                // pointer remains. Example: ids [0,1] with id 1 lifting gives i = 1 and count 2,
                // so it returns 1. With three pointers down the count is 3, so it returns 0.
                if (pointer_count == 2)
                    return 1;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A move with more than one pointer falls through to default and returns 0.
                if (pointer_count == 1)
                    return 2;
            default:
                break;
        }
        return 0;
    }

    public void reset() {
        activePointerIds.clear();
    }

    public boolean getPrimaryPosition(PointF pos) {
        if (activePointerIds.size() < 1) {
            return false;
        }

        // Element 0 is the earliest id still tracked; its index is looked up again because indices
        // shift as pointers leave.
        int resolveId = findPointerIndex(lastEvent, activePointerIds.get(0));
        if (resolveId == MotionEvent.INVALID_POINTER_ID) {
            return false;
        }

        // Writes into the caller's PointF, so no object is allocated per call.
        pos.set(lastEvent.getX(resolveId), lastEvent.getY(resolveId));
        return true;
    }
}
