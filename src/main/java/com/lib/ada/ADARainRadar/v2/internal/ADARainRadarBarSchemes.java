/*
 * Draws a rounded bar split into six equal segments with a sliding thumb, and lets a tap choose
 * one of them as the stored schemes position. setup computes the segment width and six thumb
 * stops, adds the thumb and two stacked label layers, then restores the saved position. A touch
 * listener records the tap's x coordinate, and the click listener that follows divides it by the
 * segment width to get an index. showPosition either jumps straight to a segment, or animates the
 * thumb and then repeats itself without animation. The non-animated path saves the setting, calls
 * onSchemesPositionChanged and swaps in the highlighted label.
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

public class ADARainRadarBarSchemes extends RelativeLayout
{
    /**
     * Assigned in setup; every non-animated showPosition calls onSchemesPositionChanged on it, so
     * setup has to run before any position change.
     */
    RainRadarController controller = null;
    int width = 0;
    /**
     * One sixth of the bar width, truncated; for example, a 360 px bar gives 60. It sizes and
     * spaces the labels, sets the thumb stops and divides the tap coordinate.
     */
    int segmentWidth = 0;

    RelativeLayout thumb = null;

    /**
     * Text colour of the bold highlight labels; unselectedColor is used for the regular ones.
     */
    int selectedColor = Color.parseColor("#32C5FF");
    int unselectedColor = Color.parseColor("#80000000");

    /**
     * Thumb translationX for each of the six segments, computed once in setup.
     */
    int position0 = 0;
    int position1 = 0;
    int position2 = 0;
    int position3 = 0;
    int position4 = 0;
    int position5 = 0;

    /**
     * Regular labels, one per segment, each hidden only while its segment is selected.
     */
    TextView label1 = null;
    TextView label2 = null;
    TextView label3 = null;
    TextView label4 = null;
    TextView label5 = null;
    TextView label6 = null;

    // label highlights
    TextView highlight1 = null;
    TextView highlight2 = null;
    TextView highlight3 = null;
    TextView highlight4 = null;
    TextView highlight5 = null;
    TextView highlight6 = null;

    /**
     * Last touch x in this view's coordinates; it is updated on every touch event, so it holds the
     * release point when the click fires.
     */
    float touchX = 0;
    /**
     * Blocks taps from the start of an animation until its end callback has run.
     */
    boolean animating = false;

    public ADARainRadarBarSchemes(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Always returns false and so never consumes the event; the view's own click handling still
     * runs after touchX is stored.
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

        // The stored index is read fresh on each tap rather than kept in a field.
        int currentPosition = (int)RainRadarSettings.getSchemesPosition(getContext());
        // With segmentWidth 60, a release at x = 185 gives 185 / 60 = 3.08, truncated to segment
        // 3.
        int newPosition = (int)(touchX / segmentWidth);
        // Tapping the selected segment does nothing: there is no animation, no settings write and
        // no controller call.
        if (newPosition == currentPosition) {
            // do nothing if we selected the currently selected position
            return;
        }
        showPosition(newPosition, true);
    }

    public void setup(Context context, int width, RainRadarController controller)
    {
        this.controller = controller;
        this.width = width;
        this.segmentWidth = (int)(width / 6f);
        int corner = DensityUtils.dp(18);

        // bar background
        setBackground(new ShapeBuilder().rectangle()
                    .solidColor(0x19000000)
                    .topLeftRadius(corner).topRightRadius(corner).bottomLeftRadius(corner).bottomRightRadius(corner)
                    .build());

        // how wide is our thumb?
        int thumbWidth = DensityUtils.dp(60);

        // calculate the positions
        position0 = DensityUtils.dp(0);
        // Each middle stop centres the thumb in its segment: segment start, plus half a segment,
        // minus half the thumb. With segmentWidth 60 and a 60 px thumb, position1 = 60 + 30 - 30 =
        // 60 and position4 = 240. position0 is the left edge, and position5 right-aligns the thumb
        // 1 dp from the end; at one pixel per dp that is 360 - 60 - 1 = 299.
        position1 = (int)(segmentWidth + (segmentWidth / 2f) - (thumbWidth / 2f)) + DensityUtils.dp(0);
        position2 = (int)(segmentWidth + segmentWidth + (segmentWidth / 2f) - (thumbWidth / 2f)) + DensityUtils.dp(0);
        position3 = (int)(segmentWidth + segmentWidth + segmentWidth + (segmentWidth / 2f) - (thumbWidth / 2f)) + DensityUtils.dp(0);
        position4 = (int)(segmentWidth + segmentWidth + segmentWidth + segmentWidth + (segmentWidth / 2f) - (thumbWidth / 2f)) + DensityUtils.dp(0);
        position5 = this.width - thumbWidth - DensityUtils.dp(1) + DensityUtils.dp(0);

        // create thumb
        thumb = new RelativeLayout(context);
        // The thumb is 36 dp tall, centred vertically, and added first, so the labels added
        // afterwards are drawn above it.
        LayoutParams thumbParams = new LayoutParams(thumbWidth, DensityUtils.dp(36));
        thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        thumb.setLayoutParams(thumbParams);
        thumb.setBackgroundResource(DrawableIds.bar_beg3);
        addView(thumb);

        // create all our labels
        label1 = createLabel(context, segmentWidth, false);
        label2 = createLabel(context, segmentWidth, false);
        label3 = createLabel(context, segmentWidth, false);
        label4 = createLabel(context, segmentWidth, false);
        label5 = createLabel(context, segmentWidth, false);
        label6 = createLabel(context, segmentWidth, false);

        highlight1 = createLabel(context, segmentWidth, true);
        highlight2 = createLabel(context, segmentWidth, true);
        highlight3 = createLabel(context, segmentWidth, true);
        highlight4 = createLabel(context, segmentWidth, true);
        highlight5 = createLabel(context, segmentWidth, true);
        highlight6 = createLabel(context, segmentWidth, true);

        addView(label1);
        addView(label2);
        addView(label3);
        addView(label4);
        addView(label5);
        addView(label6);

        // The bold labels are added last, so each sits above its regular twin; showPosition keeps
        // only one of each pair visible.
        addView(highlight1);
        addView(highlight2);
        addView(highlight3);
        addView(highlight4);
        addView(highlight5);
        addView(highlight6);

        // Each slot's regular and bold labels get the same string, so swapping visibility changes
        // only the weight and colour.
        label1.setText(StringIds.ada_rain_radar2_1);
        highlight1.setText(StringIds.ada_rain_radar2_1);
        label2.setText(StringIds.ada_rain_radar2_2);
        highlight2.setText(StringIds.ada_rain_radar2_2);
        label3.setText(StringIds.ada_rain_radar2_3);
        highlight3.setText(StringIds.ada_rain_radar2_3);
        label4.setText(StringIds.ada_rain_radar2_4);
        highlight4.setText(StringIds.ada_rain_radar2_4);
        label5.setText(StringIds.ada_rain_radar2_5);
        highlight5.setText(StringIds.ada_rain_radar2_5);
        label6.setText(StringIds.ada_rain_radar2_6);
        highlight6.setText(StringIds.ada_rain_radar2_6);

        // Labels sit at the left edge and are shifted by translation to their slot. The sixth uses
        // width - segmentWidth so it ends at the bar's right edge; for example, width 364 gives
        // segmentWidth 60 and puts it at 304 rather than 300.
        label1.setTranslationX(0);
        highlight1.setTranslationX(0);
        label2.setTranslationX(segmentWidth);
        highlight2.setTranslationX(segmentWidth);
        label3.setTranslationX(segmentWidth * 2);
        highlight3.setTranslationX(segmentWidth * 2);
        label4.setTranslationX(segmentWidth * 3);
        highlight4.setTranslationX(segmentWidth * 3);
        label5.setTranslationX(segmentWidth * 4);
        highlight5.setTranslationX(segmentWidth * 4);
        label6.setTranslationX(width - segmentWidth);
        highlight6.setTranslationX(width - segmentWidth);

        // The listeners are attached only here, so the bar ignores taps until setup has run.
        setOnTouchListener((view, motionEvent) -> recordTouchX(view, motionEvent));
        setOnClickListener((view) -> onBarClicked(view));

        // put the thumb to the correct spot
        showPosition((int)RainRadarSettings.getSchemesPosition(context), false);
    }

    /**
     * Builds one segment-wide, full-height label with centred text. The negative top and positive
     * bottom padding lift the text by about 0.7 dp, and the size is a dp value given in pixels.
     * Highlight labels are bold in selectedColor; the others are regular in unselectedColor.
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
     * Without animation it saves the index, notifies the controller and updates the labels and
     * thumb at once. With animation it only slides the thumb, and the end callback repeats the
     * call without animation, so saving and notifying happen after the move.
     */
    void showPosition(int position, boolean animated)
    {
        if (!animated) {
            RainRadarSettings.setSchemesPosition(getContext(), position);
            controller.onSchemesPositionChanged();

            // Each branch selects one segment: its regular label is hidden and its bold label
            // shown, and every other pair is set the other way round.
            switch(position) {

                case 0:
                    label1.setVisibility(View.INVISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    label5.setVisibility(View.VISIBLE);
                    label6.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.VISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);
                    highlight5.setVisibility(View.INVISIBLE);
                    highlight6.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position0);

                    break;

                case 1:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.INVISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    label5.setVisibility(View.VISIBLE);
                    label6.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.VISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);
                    highlight5.setVisibility(View.INVISIBLE);
                    highlight6.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position1);

                    break;

                case 2:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.INVISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    label5.setVisibility(View.VISIBLE);
                    label6.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.VISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);
                    highlight5.setVisibility(View.INVISIBLE);
                    highlight6.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position2);

                    break;

                case 3:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.INVISIBLE);
                    label5.setVisibility(View.VISIBLE);
                    label6.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.VISIBLE);
                    highlight5.setVisibility(View.INVISIBLE);
                    highlight6.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position3);

                    break;

                case 4:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    label5.setVisibility(View.INVISIBLE);
                    label6.setVisibility(View.VISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);
                    highlight5.setVisibility(View.VISIBLE);
                    highlight6.setVisibility(View.INVISIBLE);

                    thumb.setTranslationX(position4);

                    break;

                // Covers index 5 and any other value not matched above, such as a tap index past
                // the last full segment.
                default:
                    label1.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    label3.setVisibility(View.VISIBLE);
                    label4.setVisibility(View.VISIBLE);
                    label5.setVisibility(View.VISIBLE);
                    label6.setVisibility(View.INVISIBLE);

                    highlight1.setVisibility(View.INVISIBLE);
                    highlight2.setVisibility(View.INVISIBLE);
                    highlight3.setVisibility(View.INVISIBLE);
                    highlight4.setVisibility(View.INVISIBLE);
                    highlight5.setVisibility(View.INVISIBLE);
                    highlight6.setVisibility(View.VISIBLE);

                    thumb.setTranslationX(position5);

                    break;
            }

            return;
        }

        // animate if desired
        animating = true;

        // The set holds a single thumb animator; the labels are not animated and keep showing the
        // old selection until the animation ends.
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
            case 3:
                anims.add(ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, position3));
                break;
            case 4:
                anims.add(ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, position4));
                break;
            default:
                anims.add(ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, position5));
                break;
        }
        // The end callback applies the target position without animation, which saves it and
        // notifies the controller, and clears animating only afterwards.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                showPosition(position,false);
                animating = false;
            }
        });

        // The 300 ms duration set on the set applies to the thumb animator it contains.
        anim.setDuration(300).playTogether(anims);
        anim.setStartDelay(0);
        anim.start();
    }
}
