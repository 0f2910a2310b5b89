// Stand-in for the EnchantedViewPager library (com.tiagosantos.enchantedviewpager), which is not served here.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose neighbour pages peek in at the sides. Side pages are dimmed (until
 * removeAlpha()) and, after useScale(), drawn smaller than the centred page.
 */
public class EnchantedViewPager extends ViewPager {

    private static final float SIDE_SCALE = 0.85f;
    private static final float SIDE_ALPHA = 0.5f;

    private boolean scaleOn;
    private boolean alphaOn = true;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int side = Math.round(40 * getResources().getDisplayMetrics().density);
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // ViewPager counts positions from the left padding edge, so the centred page is shifted to 0.
                float offset = clientWidth > 0 ? position - (float) getPaddingLeft() / clientWidth : position;
                float distance = Math.min(1f, Math.abs(offset));
                float scale = scaleOn ? 1f - (1f - SIDE_SCALE) * distance : 1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(alphaOn ? 1f - (1f - SIDE_ALPHA) * distance : 1f);
            }
        });
    }

    /** Side pages are drawn smaller than the centred page. */
    public void useScale() {
        scaleOn = true;
    }

    /** Side pages are drawn fully opaque. */
    public void removeAlpha() {
        alphaOn = false;
    }
}
