/*
 * Shows a pop-up list of choices over the settings screen and reports the picked row back to it.
 * show stores the tapped settings view in pendingView. When the screen is set up, it clears the
 * shared items list and lets ScreenSettings.handleItemClick fill it through addItem. A listener on
 * the list's touch layout forwards each event to the scroll view and works out the row under the
 * finger. It highlights that row on down and drops the highlight when the finger moves to another
 * row or the list scrolls. On release it marks the row selected, passes it to
 * ScreenSettings.dispatchSelection and hides the pop-up. Touches that reach the screen outside the
 * list close it on release.
 */
package app.Screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.log.Logger;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.util.ScreenScale;
import app.util.WeatherUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenSettingsContext extends BaseScreen {

    /**
     * The view passed to show; it is read once in setupViews.
     */
    volatile static View pendingView = null;
    /**
     * activePointer and selectedItem are -1 when no touch is being tracked or no row is
     * highlighted.
     */
    volatile static int activePointer = -1;
    volatile static int selectedItem = -1;
    volatile static RelativeLayout containerLayout = null;
    static LinearLayout itemsRoot = null;
    static ScreenSettingsScroll scrollView = null;
    /**
     * Rows in display order; each row's index here equals the tag set on its view.
     */
    public static CopyOnWriteArrayList<ListItem> items = new CopyOnWriteArrayList<>();

    // Scrolling cancels the pending item highlight
    static ScreenSettingsScroll.ScrollListener scrollListener = new ScreenSettingsScroll.ScrollListener() {
        @Override
        public void onScroll() {
            if(selectedItem != -1){
                ListItem.setItemBackground(false, selectedItem);
                activePointer = -1;
                selectedItem = -1;
            }
        }
    };

    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Forwarded first, so the list still scrolls while this listener consumes the events.
            scrollView.onTouchEvent(motionEvent);

            int action = motionEvent.getActionMasked();
            int index = motionEvent.getActionIndex();

            // Events from any pointer index other than the tracked one are consumed and ignored.
            if(activePointer != -1 && activePointer != index)
                return true;

            float y = motionEvent.getY(index);
            // Example for the row math: a touch at y 250 with scrollY 120 and 100px rows lands on
            // row 3.
            int scrollY = scrollView.getScrollY();
            // Row index under the touch point; all rows share the first row's height
            int activeItem = (int) ((y + scrollY) / ((RelativeLayout) itemsRoot.getChildAt(0)).getHeight());

            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    // Only the first down starts tracking, and the touched row is highlighted.
                    if(activePointer == -1) {
                        activePointer = index;

                        selectedItem = activeItem;
                        ListItem.setItemBackground(true, selectedItem);
                    }

                }
                break;

                case MotionEvent.ACTION_POINTER_DOWN: {

                }
                break;

                case MotionEvent.ACTION_UP:

                    // A release with a row still highlighted picks it: the highlight is dropped,
                    // the row is marked selected, the settings screen is told, and the pop-up is
                    // hidden.
                    if(selectedItem != -1) {
                        ListItem.setItemBackground(false, selectedItem);
                        setSelectItem(selectedItem);

                        ScreenSettings settings = ScreenSettings.get();
                        if(settings != null) {
                            ScreenSettingsContext context = ScreenSettingsContext.get();
                            if(context != null) {
                                settings.dispatchSelection(context.getItem(selectedItem));
                                hide();
                            }
                        }
                    }
                    // Tracking resets on every release, whether or not a row was picked.
                    activePointer = -1;
                    selectedItem = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                {
                }
                break;

                case MotionEvent.ACTION_CANCEL:
                {
                    if(selectedItem != -1)
                        ListItem.setItemBackground(false, selectedItem);
                    activePointer = -1;
                    selectedItem = -1;
                }
                break;

                case MotionEvent.ACTION_MOVE:
                {
                    // Sliding off the highlighted row cancels the pick; sliding back does not
                    // restore it, because selectedItem is already -1.
                    if(selectedItem != -1 && selectedItem != activeItem) {
                        ListItem.setItemBackground(false, selectedItem);
                        selectedItem = -1;
                    }
                }
                break;
            }

            return true;
        }
    };

    public ScreenSettingsContext(Context context) {
        super(context);
    }

    public ScreenSettingsContext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenSettingsContext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ScreenSettingsContext get() {
        try {
            RootActivity ra = WeatherApp.activity();
            if (ra == null) return null;
            RelativeLayout vp = ra.findViewById(ResourceIds.getIdResId("container"));
            if (vp == null) return null;
            return vp.findViewById(ResourceIds.getIdResId("screen_context"));
        }
        catch (Exception | OutOfMemoryError ignored) {}
        return null;
    }

    /**
     * Ids past the end fall back to the last item; on an empty list the index becomes -1 and get
     * throws.
     */
    public ListItem getItem(int id){
        if(id >= items.size())
            id = items.size() - 1;
        return items.get(id);
    }

    public void addItem(int layoutResId, int id, int header, int text_resid){
        addItem(layoutResId, id, header, text_resid, null);
    }

    /**
     * If the string resource cannot be loaded, the error is logged and the row gets null text.
     */
    public void addItem(int layoutResId, int id, int header, int text_resid, int[] params){
        Resources res = WeatherApp.activity().getResources();
        String text = null;
        try{
            text = res.getString(text_resid);
        } catch (Exception e){
            Logger.logError("e:" + e.getMessage());
        }
        addItem(layoutResId, id, header, text, params);
    }

    public void addItem(int layoutResId, int id, int header, String text_resid){
        addItem(layoutResId, id, header, text_resid, null);
    }

    public void addItem(int layoutResId, int id, int header, String text_resid, int[] params){
        ScreenScale.computeScaleFactor();

        ListItem item = new ListItem(id, text_resid, params);
        // No separator goes before the first row, so child 0 of itemsRoot is always a row, which
        // the touch listener uses for the row height.
        if(items.size() > 0) {
            // One pixel separator between rows
            RelativeLayout rl = new RelativeLayout(WeatherApp.activity());
            rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
            rl.setBackgroundColor(Color.parseColor("#3e3e3e"));
            itemsRoot.addView(rl);
        }

        RootActivity ra = WeatherApp.activity();
        String layoutName = "screen_settings_context_item";
        // Idle devices use the tp variant of the row layout.
        if(WeatherUtils.isDeviceIdle())
            layoutName += "tp";
        RelativeLayout rl = (RelativeLayout) ((LayoutInflater) ra.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceIds.getLayoutResId(layoutName), this, false);
        // The row is tagged with its index before items grows, so the tag and the list position
        // match.
        rl.setTag(items.size());

        itemsRoot.addView(rl);
        items.add(item);

        item.bind(rl);
    }

    /**
     * Marks only the item at position id as selected; an id out of range leaves no item selected.
     */
    public static void updateSelection(ScreenSettingsContext sh, int id) {
        int count = 0;
        for (ListItem item : items) {
            item.setSelected(count == id);
            count++;
        }
    }

    public static void show(View v)
    {
        ScreenSettingsContext sh = get();
        if(sh != null)
            return;

        // Kept for setupViews, which builds the rows from it.
        pendingView = v;
        int resid = ResourceIds.getIdResId("container");
        showScreen(ResourceIds.getLayoutResId("screen_context"), resid, null, sh);
    }

    public static void hide()
    {
        ScreenSettingsContext sh = get();
        if(sh == null)
            return;

        // The settings screen refreshes its sections before the pop-up is removed.
        ScreenSettings screenSettings = ScreenSettings.get();
        if(screenSettings != null)
            screenSettings.refreshSections();

        hideScreen(null, sh, true);
    }

    /**
     * Same effect as updateSelection, walking the list by index.
     */
    static void setSelectItem(int active){
        int count = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ListItem item = items.get(i);
            item.setSelected(count == active);
            count++;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        try {
            RelativeLayout touchLayout = findViewById(ResourceIds.getIdResId("touch"));
            ScreenSettingsContext.scrollView =
                    findViewById(ResourceIds.getIdResId("context_scrollview"));
            RelativeLayout.LayoutParams scrollViewParams =
                    (RelativeLayout.LayoutParams) ScreenSettingsContext.scrollView.getLayoutParams();
            // The list is 70% of the screen size wide.
            scrollViewParams.width = (int) (ScreenScale.getScreenSize() * 0.7f);
            ScreenSettingsContext.scrollView.setListener(scrollListener);

            touchLayout.setOnTouchListener(touchListener);
            itemsRoot = findViewById(ResourceIds.getIdResId("context_scrollview_root"));
            // items is static, so rows from an earlier pop-up are dropped before handleItemClick
            // adds new ones.
            items.clear();

            ScreenSettings.get().handleItemClick(this, pendingView);
        // Touches that reach the screen itself, outside the list, are all consumed, and a release
        // closes the pop-up.
        setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        {
                            return true;
                        }
                        case     MotionEvent.ACTION_UP:
                        {
                            hide();
                            return true;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            return true;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            return true;
                        }
                    }

                    return false;
                }
            });
        // Setting a click listener also makes the view clickable.
        setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }
}
