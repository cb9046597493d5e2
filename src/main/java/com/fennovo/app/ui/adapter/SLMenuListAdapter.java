/*
 * Fills a side menu list with one row per SLMenuItem showing its title and left icon, and puts
 * count badges on two fixed rows: position 0 shows offlineCount and position 3 shows newsCount.
 * The counts are public fields first set in the constructor, so a change shows up when rows are
 * next drawn.
 */
package com.fennovo.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.SLMenuItem;

import java.util.List;

@SuppressLint("ViewHolder")
public class SLMenuListAdapter extends BaseAdapter {
    public Context context;
    public List<SLMenuItem> mMenuItems;
    public int offlineCount;
    public int newsCount;


    public SLMenuListAdapter(Context context, List<SLMenuItem> list, int offlineCount, int newsCount) {
        super();
        this.context = context;
        this.mMenuItems = list;
        this.offlineCount = offlineCount;
        this.newsCount = newsCount;
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, which the lint
        // suppression on the class covers.
        View view = LayoutInflater.from(context).inflate(R.layout.slmenu_list_item, parent, false);
        TextView tv_menuname = (TextView) view.findViewById(R.id.tv_menuname);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);

        tv_menuname.setText(mMenuItems.get(position).getTitle().toString());
        Drawable drawable = mMenuItems.get(position).getDrawLeft();
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
        // intrinsic size first; without this the icon could have empty bounds and not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv_menuname.setCompoundDrawables(drawable, null, null, null);
        tv_menuname.setCompoundDrawablePadding((int) context.getResources()
                .getDimension(R.dimen.content_padding));
        // A zero count leaves the badge as the layout inflated it; with offlineCount 2, row 0
        // shows a badge reading 2.
        if (position == 0 && 0 != offlineCount) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setBackgroundResource(R.drawable.menu_notice_icon_bg);
            tv_count.setText(String.valueOf(offlineCount));
        }
        // Same badge handling for newsCount, shown only on the fourth row.
        if (position == 3 && 0 != newsCount) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setBackgroundResource(R.drawable.menu_notice_icon_bg);
            tv_count.setText(String.valueOf(newsCount));
        }
        return view;
    }
}
