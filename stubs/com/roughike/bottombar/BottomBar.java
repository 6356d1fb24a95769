// Stand-in for the BottomBar library: a row of tabs, one per menu item, attached under the activity's content.
package com.roughike.bottombar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final Activity activity;
    private final List<Integer> itemIds = new ArrayList<Integer>();
    private int selected;
    private OnMenuTabClickListener listener;

    private BottomBar(Activity activity, int selected) {
        super(activity);
        this.activity = activity;
        this.selected = selected;
    }

    public static BottomBar attach(Activity activity, Bundle state) {
        BottomBar bar = new BottomBar(activity, state == null ? 0 : state.getInt("bottombar.selected"));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        content.removeView(page);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(VERTICAL);
        column.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        column.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content.addView(column);
        return bar;
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void setItems(int menuRes) {
        Menu menu = new PopupMenu(activity, this).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final int position = i;
            // Tabs are plain Buttons with only the item's title; menu icons go unused, unlike the
            // real BottomBar.
            Button tab = new Button(activity);
            tab.setText(menu.getItem(i).getTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == selected) {
                        listener.onMenuTabReSelected(itemIds.get(position));
                    } else {
                        select(position);
                        listener.onMenuTabSelected(itemIds.get(position));
                    }
                }
            });
            FrameLayout slot = new FrameLayout(activity);
            slot.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(slot, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            itemIds.add(menu.getItem(i).getItemId());
        }
    }

    public void setOnMenuTabClickListener(OnMenuTabClickListener listener) {
        this.listener = listener;
        select(selected);
        listener.onMenuTabSelected(itemIds.get(selected));
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }

    public BottomBarBadge makeBadgeForTabAt(int position, String colour, int count) {
        BottomBarBadge badge = new BottomBarBadge(activity);
        badge.setText(String.valueOf(count));
        badge.setBackgroundColor(Color.parseColor(colour));
        ((FrameLayout) getChildAt(position)).addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return badge;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("bottombar.selected", selected);
    }
}
