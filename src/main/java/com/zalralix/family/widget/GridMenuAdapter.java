/*
 * Binds each MenuItem to a recycled grid cell. Each cell is inflated once with the menu's item
 * height and its button is cached in a MenuItemHolder. Every bind then sets a pressed/normal color
 * background, the title text and a click listener for that position.
 */
package com.zalralix.family.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.zalralix.family.R;

import java.util.List;

final class GridMenuAdapter extends ArrayAdapter {

    final GridMenu menu;

    public GridMenuAdapter(GridMenu menu, Context context, List items) {
        super(context, 0, items);
        this.menu = menu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        View view;
        if (convertView == null) {
            view = this.menu.inflater.inflate(R.layout.cd1_menu_gridview_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, this.menu.itemHeight));
            holder = new MenuItemHolder();
            holder.nameButton = (Button) view.findViewById(R.id.cd_menu_item_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MenuItemHolder) view.getTag();
        }

        final MenuItem item = (MenuItem) getItem(position);
        final Context context = (Context) this.menu.contextRef.get();
        int itemColor;
        // A color of 0 means none was set and falls back to the blue resource; any other value is
        // treated as a color resource id, not an ARGB value.
        if(item.getColor() == 0){
            itemColor = context.getResources().getColor(R.color.cd1_primary_blue);
        } else {
            itemColor = context.getResources().getColor(item.getColor());
        }

        // An opaque item color with alpha 255 gives a pressed alpha of 127, because the int cast
        // truncates 127.5.
        Button button = holder.nameButton;
        // pressed state uses the item color at half alpha
        int colorWithAlpha = Color.argb((int)(Color.alpha(itemColor) * 0.5f),
                Color.red(itemColor), Color.green(itemColor), Color.blue(itemColor));
        int[] state_pressed = new int[]{android.R.attr.state_pressed};
        int[] state_enabled = new int[]{android.R.attr.state_enabled};
        ColorDrawable enableDrawable = new ColorDrawable(itemColor);
        ColorDrawable pressedDrawable = new ColorDrawable(colorWithAlpha);
        StateListDrawable stateDrawable = new StateListDrawable();
        // Pressed is added first because a StateListDrawable uses the first matching state set,
        // and a pressed button is also enabled. In the reverse order the pressed color would never
        // show.
        stateDrawable.addState(state_pressed, pressedDrawable);
        stateDrawable.addState(state_enabled, enableDrawable);

        button.setBackgroundDrawable(stateDrawable);
        final String title = item.getTitle().trim();

        // The length is checked after trimming, so a four-character title "ABCD" shows as "AB"
        // over "CD", while three or five characters stay on one line.
        if (title.length() == 4) {
            String firstLine = title.substring(0, 2);
            String secondLine = title.substring(2);
            holder.nameButton.setText(firstLine + "\n" + secondLine);

        } else {
            holder.nameButton.setText(title);
        }

        // This replaces whatever listener a recycled view carried for its previous position.
        holder.nameButton.setOnClickListener(new MenuItemClickListener(this.menu, position));

        return view;
    }

}
