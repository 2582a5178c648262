package com.lib.ada.ADARainRadar.v3.internal;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import d7.RainRadarSettings;

import j7.RainRadarCallback;

import java.util.ArrayList;

import k6.DrawableIds;
import k6.StringIds;

import lc.ShapeBuilder;

import p7.DensityUtils;

import r6.FontUtils;

public class ADARainRadarBarSchemes extends RelativeLayout {
    /**
     * Set by init and used by every non-animated setPosition, including the one init makes at its
     * end, so it must be non-null when init is called.
     */
    RainRadarCallback callback = null;

    int width = 0;
    /**
     * Width of one segment in whole pixels, width / 6 truncated; for width 1085 it is 180, and the
     * 5 leftover pixels are absorbed by anchoring the last label and last offset to the right
     * edge.
     */
    int segmentWidth = 0;
    RelativeLayout indicator = null;

    int selectedColor = Color.parseColor("#32C5FF");
    int normalColor = Color.parseColor("#80000000");

    /**
     * Indicator translationX for each segment, computed once in init. 0 and 5 hug the edges; 1 to
     * 4 centre the indicator inside their segment.
     */
    int offset0 = 0;
    int offset1 = 0;
    int offset2 = 0;
    int offset3 = 0;
    int offset4 = 0;
    int offset5 = 0;

    /**
     * Each segment has a normal label and an active label at the same x; setPosition keeps exactly
     * one of each pair visible for indices 0 to 5.
     */
    TextView label0 = null;
    TextView label1 = null;
    TextView label2 = null;
    TextView label3 = null;
    TextView label4 = null;
    TextView label5 = null;
    TextView activeLabel0 = null;
    TextView activeLabel1 = null;
    TextView activeLabel2 = null;
    TextView activeLabel3 = null;
    TextView activeLabel4 = null;
    TextView activeLabel5 = null;

    /**
     * Last x written by recordTouchX; onBarClick reads it to choose the segment.
     */
    float touchX = 0;
    /**
     * True from the start of a slide until its end listener runs; onBarClick returns early while
     * it is set, so slides never overlap.
     */
    boolean animating = false;

    /**
     * Used for XML inflation; the bar stays empty until init is called with its pixel width and
     * callback.
     */
    public ADARainRadarBarSchemes(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private boolean recordTouchX(View view, MotionEvent event) {
        this.touchX = event.getX();
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs and can produce the click that onBarClick handles with this x.
        return false;
    }

    private void onBarClick(View view) {
        if(animating)
            return;

        int current = (int)RainRadarSettings.getSchemeIndex(getContext());
        // Truncating division maps the touch to a segment: with segmentWidth 180, x = 700 gives 3.
        // In a 1085 px bar, x = 1084 gives 6, which setPosition's default branch shows as the last
        // segment. A tap on the current index returns without saving, notifying or animating.
        int index = (int) (touchX / segmentWidth);
        if(index == current)
            return;

        setPosition(index, true);
    }

    public void init(Context context, int width, RainRadarCallback callback) {
        this.callback = callback;
        this.width = width;
        this.segmentWidth = (int)((float)width / 6);

        int barHeight = DensityUtils.dpToPx(18);
        // Rounded background; every corner radius is barHeight, which is 18 dp converted by
        // DensityUtils.dpToPx.
        setBackground(new ShapeBuilder().rectangle().solidColor(0x19000000).topLeftRadius(barHeight).topRightRadius(barHeight).bottomLeftRadius(barHeight).bottomRightRadius(barHeight).build());

        // indicator
        int indicatorInintWidth = DensityUtils.dpToPx(60);
        offset0 = DensityUtils.dpToPx(0);
        // Centres the indicator in its segment as i * segmentWidth + segmentWidth / 2 -
        // indicatorWidth / 2. With segmentWidth 180 and a 150 px indicator: 180 + 90 - 75 = 195,
        // then DensityUtils.dpToPx(0) is added.
        offset1 = (int)(1 * segmentWidth + (float)segmentWidth / 2 - (float)indicatorInintWidth / 2) + DensityUtils.dpToPx(0);
        offset2 = (int)(2 * segmentWidth + (float)segmentWidth / 2 - (float)indicatorInintWidth / 2) + DensityUtils.dpToPx(0);
        offset3 = (int)(3 * segmentWidth + (float)segmentWidth / 2 - (float)indicatorInintWidth / 2) + DensityUtils.dpToPx(0);
        offset4 = (int)(4 * segmentWidth + (float)segmentWidth / 2 - (float)indicatorInintWidth / 2) + DensityUtils.dpToPx(0);
        // The last offset is measured from the right edge, leaving a DensityUtils.dpToPx(1) gap,
        // so it stays flush even when width is not a multiple of six.
        offset5 = width - indicatorInintWidth - DensityUtils.dpToPx(1) + DensityUtils.dpToPx(0);

        indicator = new RelativeLayout(context);

        LayoutParams lp = new LayoutParams(indicatorInintWidth, DensityUtils.dpToPx(36));
        lp.addRule(CENTER_VERTICAL);
        indicator.setLayoutParams(lp);

        indicator.setBackgroundResource(DrawableIds.bar_beg3);

        // The indicator is added before any label, so all labels are drawn on top of it.
        addView(indicator);

        // labels & active labels
        label0 = createLabel(context, (int) segmentWidth, false);
        label1 = createLabel(context, (int) segmentWidth, false);
        label2 = createLabel(context, (int) segmentWidth, false);
        label3 = createLabel(context, (int) segmentWidth, false);
        label4 = createLabel(context, (int) segmentWidth, false);
        label5 = createLabel(context, (int) segmentWidth, false);
        // Active labels are created and added after the normal ones; every label is one segment
        // wide.
        activeLabel0 = createLabel(context, (int) segmentWidth, true);
        activeLabel1 = createLabel(context, (int) segmentWidth, true);
        activeLabel2 = createLabel(context, (int) segmentWidth, true);
        activeLabel3 = createLabel(context, (int) segmentWidth, true);
        activeLabel4 = createLabel(context, (int) segmentWidth, true);
        activeLabel5 = createLabel(context, (int) segmentWidth, true);
        addView(label0);
        addView(label1);
        addView(label2);
        addView(label3);
        addView(label4);
        addView(label5);
        addView(activeLabel0);
        addView(activeLabel1);
        addView(activeLabel2);
        addView(activeLabel3);
        addView(activeLabel4);
        addView(activeLabel5);
        label0.setText(StringIds.ada_rain_radar2_1);
        activeLabel0.setText(StringIds.ada_rain_radar2_1);
        label1.setText(StringIds.ada_rain_radar2_2);
        activeLabel1.setText(StringIds.ada_rain_radar2_2);
        label2.setText(StringIds.ada_rain_radar2_3);
        activeLabel2.setText(StringIds.ada_rain_radar2_3);
        label3.setText(StringIds.ada_rain_radar2_4);
        activeLabel3.setText(StringIds.ada_rain_radar2_4);
        label4.setText(StringIds.ada_rain_radar2_5);
        activeLabel4.setText(StringIds.ada_rain_radar2_5);
        label5.setText(StringIds.ada_rain_radar2_6);
        activeLabel5.setText(StringIds.ada_rain_radar2_6);

        // set label position
        label0.setTranslationX(0);
        activeLabel0.setTranslationX(0);
        label1.setTranslationX(segmentWidth);
        activeLabel1.setTranslationX(segmentWidth);
        label2.setTranslationX(segmentWidth * 2);
        activeLabel2.setTranslationX(segmentWidth * 2);
        label3.setTranslationX(segmentWidth * 3);
        activeLabel3.setTranslationX(segmentWidth * 3);
        label4.setTranslationX(segmentWidth * 4);
        activeLabel4.setTranslationX(segmentWidth * 4);
        // The last pair sits at width - segmentWidth rather than 5 * segmentWidth. For width 1085
        // that is 905 instead of 900, which puts the leftover pixels between label4 and label5.
        label5.setTranslationX(width - segmentWidth);
        activeLabel5.setTranslationX(width - segmentWidth);

        // put listener
        setOnTouchListener(this::recordTouchX);
        // The touch listener exists only to record x; the click listener reacts once the gesture
        // is recognised as a click. The call after it applies the stored index without animation,
        // which also saves it and calls onSchemeChanged.
        setOnClickListener(this::onBarClick);

        // init position
        setPosition((int)RainRadarSettings.getSchemeIndex(context), false);
    }

    /**
     * Builds one label that fills the bar's height and the given width, with centred 12 dp text
     * set in pixel units. Active labels use the selected typeface and selectedColor, normal ones
     * the normal typeface and normalColor.
     */
    TextView createLabel(Context context, int width, boolean isActive) {
        TextView label = new TextView(context);
        LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_VERTICAL);
        label.setLayoutParams(lp);
        // Negative top padding paired with the same positive bottom padding shifts the centred
        // text up by 0.7 dp.
        label.setPadding(0, -DensityUtils.dpToPx(0.7f), 0, DensityUtils.dpToPx(0.7f));
        label.setGravity(Gravity.CENTER);
        if(isActive) {
            label.setTypeface(FontUtils.selectedTypeface(context));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(12));
            label.setTextColor(selectedColor);
        }
        else {
            label.setTypeface(FontUtils.normalTypeface(context));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(12));
            label.setTextColor(normalColor);
        }

        return label;
    }

    /**
     * With isAnimated false, applies everything at once. With true, it only slides the indicator
     * and leaves saving, notifying and the label swap to the end listener, which calls this method
     * again with false.
     */
    void setPosition(int position, boolean isAnimated) {
        if(isAnimated == false) {
            // Saved before the callback runs, so anything onSchemeChanged reads from
            // RainRadarSettings already sees the new index.
            RainRadarSettings.setSchemeIndex(getContext(), position);

            callback.onSchemeChanged();

            // Each branch shows the active label of the chosen segment and the normal labels of
            // the others, then snaps the indicator without animation.
            switch (position) {
                case 0: {
                    label0.setVisibility(INVISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(VISIBLE);
                    label4.setVisibility(VISIBLE);
                    label5.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(VISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    activeLabel4.setVisibility(INVISIBLE);
                    activeLabel5.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset0);
                    break;
                }
                case 1: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(INVISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(VISIBLE);
                    label4.setVisibility(VISIBLE);
                    label5.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(VISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    activeLabel4.setVisibility(INVISIBLE);
                    activeLabel5.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset1);
                    break;
                }
                case 2: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(INVISIBLE);
                    label3.setVisibility(VISIBLE);
                    label4.setVisibility(VISIBLE);
                    label5.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(VISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    activeLabel4.setVisibility(INVISIBLE);
                    activeLabel5.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset2);
                    break;
                }
                case 3: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(INVISIBLE);
                    label4.setVisibility(VISIBLE);
                    label5.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(VISIBLE);
                    activeLabel4.setVisibility(INVISIBLE);
                    activeLabel5.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset3);
                    break;
                }
                case 4: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(VISIBLE);
                    label4.setVisibility(INVISIBLE);
                    label5.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    activeLabel4.setVisibility(VISIBLE);
                    activeLabel5.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset4);
                    break;
                }
                // Any position outside 0 to 4, including a negative or too large index, lands here
                // and shows the last segment.
                default: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(VISIBLE);
                    label4.setVisibility(VISIBLE);
                    label5.setVisibility(INVISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    activeLabel4.setVisibility(INVISIBLE);
                    activeLabel5.setVisibility(VISIBLE);
                    indicator.setTranslationX(offset5);
                    break;
                }
            }
            return;
        }

        // Set before the animator is built; only the end listener clears it.
        animating = true;

        AnimatorSet aniSet = new AnimatorSet();
        ArrayList<Animator> aniLi = new ArrayList<>();

        switch (position) {
            case 0: {
                // With a single target value the animator starts from the indicator's current
                // translationX, so a slide begins wherever the indicator is.
                aniLi.add(ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X, offset0));
                break;
            }
            case 1: {
                aniLi.add(ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X, offset1));
                break;
            }
            case 2: {
                aniLi.add(ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X, offset2));
                break;
            }
            case 3: {
                aniLi.add(ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X, offset3));
                break;
            }
            case 4: {
                aniLi.add(ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X, offset4));
                break;
            }
            default: {
                aniLi.add(ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X, offset5));
                break;
            }
        }
        // Android calls onAnimationEnd after a cancel as well, so the final state is applied and
        // the flag cleared either way.
        aniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The snapping call runs only after the indicator arrives, so the label swap and
                // onSchemeChanged do not happen mid-slide.
                setPosition(position, false);
                animating = false;
            }
        });
        // The 300 ms set on the AnimatorSet overrides each child's duration; the set holds a
        // single animator here.
        aniSet.setDuration(300).playTogether(aniLi);
        aniSet.setStartDelay(0);
        // Returns immediately; the rest of the switch happens asynchronously in onAnimationEnd.
        aniSet.start();
    }
}
