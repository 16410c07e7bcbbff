/*
 * Shows a full-window popup holding a grid of labeled buttons, one per added MenuItem. Callers add
 * items with addItem, may set a listener, and then call show. show drops disabled items, binds a
 * GridMenuAdapter over the same list and centers the popup on the activity's decor view. The
 * adapter and the listener classes read this object's package-private fields for the inflater,
 * item height, items, context and popup. Tapping an item reports it and dismisses the menu;
 * tapping the presenter view or outside the popup only dismisses it.
 */
package com.zalralix.family.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralix.family.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个九宫格菜单。可以上下滑动菜单项很多的情况。
 */
public final class GridMenu {

    LayoutInflater inflater;
    PopupWindow popup;
    private RelativeLayout menuPresenter;
    private GridView gridView;
    private TextView titleView;

    private View menuView;
    private WindowManager windowManager;

    OnMenuItemClickListener listener;

    private int backgroundColor;

    int itemHeight;

    List items;
    /**
     * Held weakly so the menu does not keep the context alive. get() is cast without a null check
     * in addItem and show, so those calls assume the context is still reachable.
     */
    final WeakReference contextRef;

    /**
     * 菜单构造。根据屏幕方向选择竖屏或横屏菜单布局。
     *
     * @param context
     */
    public GridMenu(final Context context) {
        super();
        this.contextRef = new WeakReference(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.items = new ArrayList();
        this.popup = new PopupWindow(context);
        this.popup.setTouchInterceptor(new MenuTouchListener(this));

        // check configuration
        Point point = new Point();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);

        // use the landscape layout unless the screen is taller than wide
        if (point.x < point.y) {
            bindView(this.inflater.inflate(R.layout.cd1_menu_main_layout, null));
        } else {
            bindView(this.inflater.inflate(R.layout.cd1_menu_main_layout_land, null));
        }

        this.backgroundColor = context.getResources().getColor(R.color.cd1_subsidiary_black_alpha_1);
        this.itemHeight = context.getResources()
                .getDimensionPixelOffset(R.dimen.cd1_gridmenu_item_height);
    }

    /**
     * Must run after the popup is created, since it sets the inflated view as the popup's content.
     * It also caches the grid and title views and makes a click on the presenter view dismiss the
     * menu.
     */
    private void bindView(final View view) {
        this.menuView = view;
        this.gridView = (GridView) this.menuView.findViewById(R.id.cd_menu_layout);
        this.titleView = (TextView) this.menuView.findViewById(R.id.cd_menu_title);
        this.popup.setContentView(this.menuView);
        this.menuPresenter = (RelativeLayout) this.menuView.findViewById(R.id.cd_menu_presenter);
        this.menuPresenter.setOnClickListener(new MenuDismissListener(this));
    }

    /**
     * 添加菜单项。
     *
     * @param id 菜单项ID。
     * @param titleRes 菜单项显示的标题（String资源ID）。四个字的标题会分成两行显示，每行两个字。
     */
    public MenuItem addItem(final int id, final int titleRes) {
        final MenuItem item = new MenuItem();
        item.setId(id);
        item.setTitle(((Context) this.contextRef.get()).getString(titleRes));
        item.reset();
        this.items.add(item);

        return item;
    }

    /**
     * 显示菜单。
     */
    public void show() {
        if (this.items.size() == 0) {
            return;
        }
        // filter items
        int count = items.size();
        // The index only advances past kept items, so after a removal the next item, shifted into
        // the same slot, is checked next. For example, [enabled, disabled, enabled] checks slots
        // 0, 1, 1 and leaves two items.
        int index = 0;
        for(int i = 0; i < count; i++){
            if(!((MenuItem)items.get(index)).isEnabled()){
                items.remove(index);
            } else {
                index++;
            }
        }
        this.popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popup.setTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.setAnimationStyle(android.R.style.Animation_Dialog);

        ColorDrawable dw = new ColorDrawable(this.backgroundColor);

        this.popup.setBackgroundDrawable(dw);
        this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        final Context context = (Context) this.contextRef.get();
        // The adapter wraps this same list, so its positions match the indexes into items that
        // MenuItemClickListener uses.
        final GridMenuAdapter adapter = new GridMenuAdapter(this, context, this.items);

        this.gridView.setAdapter(adapter);

        // The context must be an Activity here, or this cast throws ClassCastException.
        View parent = ((Activity) context).getWindow().getDecorView();
        this.popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 设置菜单项被点击的监听器。
     *
     * @param listener
     */
    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

}
