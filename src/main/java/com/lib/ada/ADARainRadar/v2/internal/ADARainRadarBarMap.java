/*
 * Draws a rounded bar split into four equal segments with a sliding thumb, and lets a tap choose
 * one segment as the stored map position. setup computes the segment width and one thumb stop per
 * segment, adds the thumb and two stacked label layers, then restores the saved position. A touch
 * listener records the x coordinate of a tap, and the click listener that follows divides it by
 * the segment width to get an index. showPosition either jumps straight to a segment, or animates
 * the thumb and then repeats itself without animation. The non-animated path saves the setting,
 * notifies the controller's map layer and swaps in the highlighted label.
 */
package com.lib.ada.ADARainRadar.v2.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import d7.RainRadarSettings;

import h7.RainRadarController;

import java.util.ArrayList;
import java.util.List;

import k6.DrawableIds;
import k6.StringIds;

import lc.ShapeBuilder;

import p7.DensityUtils;

import r6.FontUtils;

public class ADARainRadarBarMap extends RelativeLayout
{
    /**
     * Set only in setup; showPosition reads its map layer on every non-animated call, so setup
     * must run first.
     */
    RainRadarController controller = null;
    int width = 0;
    /**
     * A quarter of the bar width, truncated; it sizes every label, places the labels and thumb
     * stops, and turns a tap's x coordinate into a segment index.
     */
    int segmentWidth = 0;

    RelativeLayout thumb = null;

    int selectedColor = Color.parseColor("#32C5FF");
    int unselectedColor = Color.parseColor("#80000000");

    /**
     * Thumb translationX for segments 0 to 3, filled in by setup and used by both branches of
     * showPosition.
     */
    int position0 = 0;
    int position1 = 0;
    int position2 = 0;
    int position3 = 0;

    /**
     * Regular-weight labels; each one is hidden while its bold twin in the same slot shows the
     * selection.
     */
    TextView label1 = null;
    TextView label2 = null;
    TextView label3 = null;
    TextView label4 = null;

    // label highlights
    TextView highlight1 = null;
    TextView highlight2 = null;
    TextView highlight3 = null;
    TextView highlight4 = null;

    /**
     * Written by the touch listener and read by the click listener that follows for the same
     * gesture.
     */
    float touchX = 0;
    /**
     * True from the start of a thumb animation until its end callback runs; taps are ignored
     * meanwhile, so a tap cannot start a second animation.
     */
    boolean animating = false;

    public ADARainRadarBarMap(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Returns false so the event is not consumed, and the view's normal handling still delivers
     * the click that reads touchX.
     */
    private boolean recordTouchX(View v, MotionEvent event)
    {
        touchX = event.getX();
        return false;
    }

    private void onBarClicked(View v)
    {
        if (animating) {
            return;
        }

        int currentPosition = (int)RainRadarSettings.getMapPosition(getContext());
        // Integer segment index from the tap: with a 400 px bar segmentWidth is 100, so a tap at x
        // = 250 gives 2.
        int newPosition = (int)(touchX / segmentWidth);
        if (newPosition == currentPosition) {
            // do nothing if we selected the currently selected position
            return;
        }
        // Animated move; the new position is saved only when the animation ends.
        showPosition(newPosition, true);
    }

    public void setup(Context context, int width, RainRadarController controller)
    {
        this.controller = controller;
        this.width = width;
        this.segmentWidth = (int)(width / 4f);
        int corner = DensityUtils.dp(18);

        // bar background
        setBackground(new ShapeBuilder().rectangle()
                    .solidColor(0x19000000)
                    .topLeftRadius(corner).topRightRadius(corner).bottomLeftRadius(corner).bottomRightRadius(corner)
                    .build());

        // how wide is our thumb?
        int thumbWidth = DensityUtils.dp(89);

        // calculate the thumb positions
        position0 = DensityUtils.dp(0);
        // Centres the thumb inside the second segment: with segmentWidth 100 and an 89 px thumb,
        // 100 + 50 - 44.5 = 105.5, truncated to 105. The first stop is the left edge, and the last
        // one right-aligns the thumb one dp in from the end.
        position1 = (int)(segmentWidth + (segmentWidth / 2f) - (thumbWidth / 2f)) + DensityUtils.dp(0);
        position2 = (int)(segmentWidth + segmentWidth + (segmentWidth / 2f) - (thumbWidth / 2f)) + DensityUtils.dp(0);
        position3 = this.width - thumbWidth - DensityUtils.dp(1) + DensityUtils.dp(0);

        // create thumb
        thumb = new RelativeLayout(context);
        // The thumb is 36 dp tall, vertically centred, and added before the labels so that the
        // text draws on top of it.
        LayoutParams thumbParams = new LayoutParams(thumbWidth, DensityUtils.dp(36));
        thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        thumb.setLayoutParams(thumbParams);
        thumb.setBackgroundResource(DrawableIds.bar_beg2);
        addView(thumb);

        // create all our labels
        label1 = createLabel(context, segmentWidth, false);
        label2 = createLabel(context, segmentWidth, false);
        label3 = createLabel(context, segmentWidth, false);
        label4 = createLabel(context, segmentWidth, false);

        // Bold copies in the selected colour occupy the same slots as the regular labels;
        // showPosition swaps which one of each pair is visible.
        highlight1 = createLabel(context, segmentWidth, true);
        highlight2 = createLabel(context, segmentWidth, true);
        highlight3 = createLabel(context, segmentWidth, true);
        highlight4 = createLabel(context, segmentWidth, true);

        addView(label1);
        addView(label2);
        addView(label3);
        addView(label4);

        addView(highlight1);
        addView(highlight2);
        addView(highlight3);
        addView(highlight4);

        label1.setText(StringIds.ada_rain_radar_map_1);
        highlight1.setText(StringIds.ada_rain_radar_map_1);
        label2.setText(StringIds.ada_rain_radar_map_2);
        highlight2.setText(StringIds.ada_rain_radar_map_2);
        label3.setText(StringIds.ada_rain_radar_map_3);
        highlight3.setText(StringIds.ada_rain_radar_map_3);
        label4.setText(StringIds.ada_rain_radar_map_4);
        highlight4.setText(StringIds.ada_rain_radar_map_4);

        // Each label starts at the left edge and is moved by translation. The last one uses width
        // - segmentWidth so it stays flush right when width is not a multiple of four; for
        // example, width 402 puts it at 302 instead of 300.
        label1.setTranslationX(0);
        highlight1.setTranslationX(0);
        label2.setTranslationX(segmentWidth);
        highlight2.setTranslationX(segmentWidth);
        label3.setTranslationX(segmentWidth * 2);
        highlight3.setTranslationX(segmentWidth * 2);
        label4.setTranslationX(width - segmentWidth);
        highlight4.setTranslationX(width - segmentWidth);

        setOnTouchListener((view, motionEvent) -> recordTouchX(view, motionEvent));
        setOnClickListener((view) -> onBarClicked(view));

        // put the thumb to the correct spot
        showPosition((int)RainRadarSettings.getMapPosition(context), false);
    }

    /**
     * Builds one segment-wide, full-height label with centred text. The negative top and positive
     * bottom padding lift the text by about 0.7 dp, and the text size is a dp value passed in
     * pixels. Highlight labels are bold in selectedColor; the others are regular in
     * unselectedColor.
     */
    TextView createLabel(Context context, int segmentWidth, boolean highlight)
    {
        TextView result = new TextView(context);
        LayoutParams p = new LayoutParams(segmentWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        result.setLayoutParams(p);
        result.setPadding(0,-DensityUtils.dp(0.7f),0,DensityUtils.dp(0.7f));
        result.setGravity(Gravity.CENTER);
        if (highlight) {
            result.setTypeface(FontUtils.bold(context));
            result.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(12));
            result.setTextColor(selectedColor);
        } else{
            result.setTypeface(FontUtils.regular(context));
            result.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(12));
            result.setTextColor(unselectedColor);
        }
        return result;
    }

    /**
     * Without animation it saves the position, notifies the map layer, and shows the bold label of
     * the chosen segment in place of its regular one. Any value other than 0, 1 or 2 lands in the
     * default branch and is shown as the last segment. With animation only the thumb moves, and
     * the end callback replays the call without animation.
     */
    void showPosition(int position, boolean animated)
    {
        if (!animated) {
            RainRadarSettings.setMapPosition(getContext(), position);
            controller.mapLayer.onMapPositionChanged();

            switch(position) {
                case 0:
                    label1.setVisibility(View.INVISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.VISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position0);
                    break;
                case 1:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.INVISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.VISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position1);
                    break;
                case 2:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.INVISIBLE);
                    label4.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.VISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position2);
                    break;
                default:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.INVISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.VISIBLE);

                    thumb.setTranslationX(position3);
                    break;
            }

            return;
        }

        // animate if desired
        animating = true;

        // The set holds one thumb animator; the labels keep showing the old selection until the
        // animation ends.
        AnimatorSet anim = new AnimatorSet();
        List<Animator> anims = new ArrayList<>();

        // our thumb anim
        switch(position) {
            case 0:
                anims.add(ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, position0));
                break;
            case 1:
                anims.add(ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, position1));
                break;
            case 2:
                anims.add(ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, position2));
                break;
            default:
                anims.add(ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, position3));
                break;
        }
        // The listener reapplies the position without animation, which persists the setting and
        // swaps the labels, and only then clears animating.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                showPosition(position,false);
                animating = false;
            }
        });

        anim.setDuration(300).playTogether(anims);
        anim.setStartDelay(0);
        anim.start();
    }
}
