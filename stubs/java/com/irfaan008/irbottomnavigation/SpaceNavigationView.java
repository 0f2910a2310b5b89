// Stand-in for the SpaceNavigationView of the irbottomnavigation library (com.irfaan008.irbottomnavigation), which is not served here.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar: the added items (icon over name) in a row, with a round "+" centre button in the
 * middle. The selected item is drawn white, the others grey.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int OTHER_COLOR = Color.parseColor("#9E9E9E");

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<LinearLayout> itemViews = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int currentIndex;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#212121"));
        }
    }

    /** Starts the bar on its first item; no selection is kept in the saved state. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        // The bundle is ignored here, so after every recreation the bar starts on its first item
        // again, whereas the library restores the previously selected item from the saved state.
        currentIndex = 0;
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        buildViews();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /** Makes the tab at this index the selected one and reports it as a tap would. */
    public void selectTab(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        currentIndex = index;
        updateColors();
        if (listener != null) {
            listener.onItemClick(index, items.get(index).itemName);
        }
    }

    private void buildViews() {
        removeAllViews();
        itemViews.clear();
        int middle = items.size() / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == middle) {
                addView(centreButton(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            LinearLayout itemView = itemView(i);
            itemViews.add(itemView);
            addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateColors();
    }

    private LinearLayout itemView(final int index) {
        SpaceItem item = items.get(index);
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.itemIcon);
        int size = dp(24);
        itemView.addView(icon, new LayoutParams(size, size));
        TextView name = new TextView(getContext());
        name.setText(item.itemName);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        name.setSingleLine(true);
        itemView.addView(name);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == currentIndex) {
                    if (listener != null) {
                        listener.onItemReselected(index, items.get(index).itemName);
                    }
                } else {
                    selectTab(index);
                }
            }
        });
        return itemView;
    }

    private View centreButton() {
        TextView button = new TextView(getContext());
        button.setText("+");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        button.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#E91E63"));
        circle.setSize(dp(48), dp(48));
        button.setBackground(circle);
        LinearLayout holder = new LinearLayout(getContext());
        holder.setGravity(Gravity.CENTER);
        holder.addView(button, new LayoutParams(dp(48), dp(48)));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
        return holder;
    }

    private void updateColors() {
        for (int i = 0; i < itemViews.size(); i++) {
            int color = i == currentIndex ? SELECTED_COLOR : OTHER_COLOR;
            LinearLayout itemView = itemViews.get(i);
            ((ImageView) itemView.getChildAt(0)).setColorFilter(color);
            ((TextView) itemView.getChildAt(1)).setTextColor(color);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
