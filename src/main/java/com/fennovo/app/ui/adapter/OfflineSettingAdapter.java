/*
 * Lists the key points that can still be chosen for offline download, each as a name with a
 * checkbox. The constructor drops locked entries and those whose ids OfflineDAO already stores,
 * then getView draws each row with its checked flag from states, indexed by position.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.KeyPoint;
import com.fennovo.app.bean.Offline;
import com.fennovo.app.db.OfflineDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfflineSettingAdapter extends BaseAdapter {
    public List<Offline> offlines;
    public SparseBooleanArray states;
    ViewHolder holder;
    private Context context;
    OfflineDAO dao;

    /**
     * Removal goes through the iterator of the caller's own list, so the caller's list is
     * shortened too; a null id list from the DAO is treated as empty. Offline items are assigned
     * to KeyPoint, so Offline is a KeyPoint subtype.
     */
    public OfflineSettingAdapter(Context context, List<Offline> offlines) {
        super();
        this.context = context;
        Iterator<Offline> it = offlines.iterator();
        dao = OfflineDAO.getInstance(context);// 已经下载过的知识点
        List<Integer> down = dao.loadKeyPointIds();
        if (null == down) {
            down = new ArrayList<Integer>();
        }
        while (it.hasNext()) {
            // Locked items and ids already stored by the DAO are removed through the iterator.
            KeyPoint keyPoint = it.next();
            if ("locked".equalsIgnoreCase(keyPoint.getType())) {
                it.remove();
            } else {
                for (int i : down) {
                    // The item's id goes through Integer.valueOf for the comparison; break stops
                    // the loop after a match because an iterator element can be removed only once.
                    if (i == Integer.valueOf(keyPoint.getKeyPointId())) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        this.offlines = offlines;
        init();
    }

    /**
     * Every position of the filtered list starts unchecked.
     */
    private void init() {
        states = new SparseBooleanArray();
        for (int i = 0; i < offlines.size(); i++) {
            states.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return offlines.size();
    }

    @Override
    public Object getItem(int position) {
        return offlines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.offline_setting_item, parent,
                    false);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_kp_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb_kp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.tv.setText(offlines.get(position).getKeyPointName());
        // The mark comes from states, not from the recycled CheckBox, so reused rows show the
        // right value; a missing key reads as false.
        holder.cb.setChecked(states.get(position));

        return convertView;
    }

    public class ViewHolder {
        public CheckBox cb;
        public TextView tv;
    }

}
