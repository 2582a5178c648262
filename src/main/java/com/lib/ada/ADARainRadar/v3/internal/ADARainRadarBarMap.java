/*
 * A six-segment selector bar for the rain radar scheme. init sizes the segments from a pixel
 * width, adds a sliding indicator and two stacked labels per segment, and restores the index
 * stored by RainRadarSettings.getSchemeIndex. A touch listener records the finger's x, and the
 * click listener that fires afterwards turns that x into a segment index. setPosition either snaps
 * straight to a segment or slides the indicator for 300 ms before making that same snapping call.
 * Snapping saves the index, calls callback.onSchemeChanged and swaps which label of each pair
 * shows. The animating flag drops clicks while a slide is running.
 */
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

public class ADARainRadarBarMap extends RelativeLayout {
    RainRadarCallback callback = null;

    int width = 0;
    int segmentWidth = 0;
    RelativeLayout indicator = null;

    int selectedColor = Color.parseColor("#32C5FF");
    int normalColor = Color.parseColor("#80000000");

    int offset0 = 0;
    int offset1 = 0;
    int offset2 = 0;
    int offset3 = 0;

    TextView label0 = null;
    TextView label1 = null;
    TextView label2 = null;
    TextView label3 = null;
    TextView activeLabel0 = null;
    TextView activeLabel1 = null;
    TextView activeLabel2 = null;
    TextView activeLabel3 = null;

    float touchX = 0;
    boolean animating = false;

    public ADARainRadarBarMap(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private boolean recordTouchX(View view, MotionEvent event) {
        this.touchX = event.getX();
        return false;
    }

    private void onBarClick(View view) {
        if(animating)
            return;

        int current = (int)RainRadarSettings.getMapIndex(getContext());
        int index = (int) (touchX / segmentWidth);
        if(index == current)
            return;

        setPosition(index, true);
    }

    public void init(Context context, int width, RainRadarCallback callback) {
        this.callback = callback;
        this.width = width;
        this.segmentWidth = (int)((float)width / 4);

        int barHeight = DensityUtils.dpToPx(18);
        setBackground(new ShapeBuilder().rectangle().solidColor(0x19000000).topLeftRadius(barHeight).topRightRadius(barHeight).bottomLeftRadius(barHeight).bottomRightRadius(barHeight).build());

        // indicator
        int indicatorInintWidth = DensityUtils.dpToPx(89);
        offset0 = DensityUtils.dpToPx(0);
        offset1 = (int)(1 * segmentWidth + (float)segmentWidth / 2 - (float)indicatorInintWidth / 2) + DensityUtils.dpToPx(0);
        offset2 = (int)(2 * segmentWidth + (float)segmentWidth / 2 - (float)indicatorInintWidth / 2) + DensityUtils.dpToPx(0);
        offset3 = width - indicatorInintWidth - DensityUtils.dpToPx(1) + DensityUtils.dpToPx(0);

        indicator = new RelativeLayout(context);

        LayoutParams lp = new LayoutParams(indicatorInintWidth, DensityUtils.dpToPx(36));
        lp.addRule(CENTER_VERTICAL);
        indicator.setLayoutParams(lp);

        indicator.setBackgroundResource(DrawableIds.bar_beg2);

        addView(indicator);

        // labels & active labels
        label0 = createLabel(context, (int) segmentWidth, false);
        label1 = createLabel(context, (int) segmentWidth, false);
        label2 = createLabel(context, (int) segmentWidth, false);
        label3 = createLabel(context, (int) segmentWidth, false);
        activeLabel0 = createLabel(context, (int) segmentWidth, true);
        activeLabel1 = createLabel(context, (int) segmentWidth, true);
        activeLabel2 = createLabel(context, (int) segmentWidth, true);
        activeLabel3 = createLabel(context, (int) segmentWidth, true);
        addView(label0);
        addView(label1);
        addView(label2);
        addView(label3);
        addView(activeLabel0);
        addView(activeLabel1);
        addView(activeLabel2);
        addView(activeLabel3);
        label0.setText(StringIds.ada_rain_radar_map_1);
        activeLabel0.setText(StringIds.ada_rain_radar_map_1);
        label1.setText(StringIds.ada_rain_radar_map_2);
        activeLabel1.setText(StringIds.ada_rain_radar_map_2);
        label2.setText(StringIds.ada_rain_radar_map_3);
        activeLabel2.setText(StringIds.ada_rain_radar_map_3);
        label3.setText(StringIds.ada_rain_radar_map_4);
        activeLabel3.setText(StringIds.ada_rain_radar_map_4);

        // set label position
        label0.setTranslationX(0);
        activeLabel0.setTranslationX(0);
        label1.setTranslationX(segmentWidth);
        activeLabel1.setTranslationX(segmentWidth);
        label2.setTranslationX(segmentWidth * 2);
        activeLabel2.setTranslationX(segmentWidth * 2);
        label3.setTranslationX(width - segmentWidth);
        activeLabel3.setTranslationX(width - segmentWidth);

        // put listener
        setOnTouchListener(this::recordTouchX);
        setOnClickListener(this::onBarClick);

        // init position
        setPosition((int)RainRadarSettings.getMapIndex(context), false);
    }

    TextView createLabel(Context context, int width, boolean isActive) {
        TextView label = new TextView(context);
        LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_VERTICAL);
        label.setLayoutParams(lp);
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

    void setPosition(int position, boolean isAnimated) {
        if(isAnimated == false) {
            RainRadarSettings.setMapIndex(getContext(), position);
            callback.mapLayer.refresh();

            switch (position) {
                case 0: {
                    label0.setVisibility(INVISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(VISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset0);
                    break;
                }
                case 1: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(INVISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(VISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset1);
                    break;
                }
                case 2: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(INVISIBLE);
                    label3.setVisibility(VISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(VISIBLE);
                    activeLabel3.setVisibility(INVISIBLE);
                    indicator.setTranslationX(offset2);
                    break;
                }
                default: {
                    label0.setVisibility(VISIBLE);
                    label1.setVisibility(VISIBLE);
                    label2.setVisibility(VISIBLE);
                    label3.setVisibility(INVISIBLE);
                    activeLabel0.setVisibility(INVISIBLE);
                    activeLabel1.setVisibility(INVISIBLE);
                    activeLabel2.setVisibility(INVISIBLE);
                    activeLabel3.setVisibility(VISIBLE);
                    indicator.setTranslationX(offset3);
                    break;
                }
            }
            return;
        }

        animating = true;

        AnimatorSet aniSet = new AnimatorSet();
        ArrayList<Animator> aniLi = new ArrayList<>();

        switch (position) {
            case 0: {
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
            default: {
                aniLi.add(ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X, offset3));
                break;
            }
        }
        aniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setPosition(position, false);
                animating = false;
            }
        });
        aniSet.setDuration(300).playTogether(aniLi);
        aniSet.setStartDelay(0);
        aniSet.start();
    }
}
