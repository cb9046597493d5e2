/*
 * Binds TestGsList items to rows of kdzl_list_item, showing each item's content as the title, its
 * view count, and a 1-based index. Each row's content area gets a fixed height of one fifteenth of
 * Constants.SCREENHEIGHT, set once when the row is inflated. All rows share one layout, so any
 * recycled view is reused as it is.
 */
package com.fennovo.app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.TestGsList;
import com.fennovo.app.common.Constants;

import java.util.List;

public class TestDataAdapter extends BaseAdapter{
    /**
     * Public so that callers can change the list; getCount reads it directly, so a change appears
     * after notifyDataSetChanged.
     */
    public List<TestGsList> tdlist;
    Context mContext;
    Activity act;
    public TestDataAdapter(Activity ctx, Context mContext, List<TestGsList> td_list){
        this.mContext=mContext;
        this.tdlist=td_list;
        this.act=ctx;
    }

    @Override
    public int getCount() {
        return tdlist.size();
    }

    @Override
    public Object getItem(int position) {
        return tdlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TestGsList td = tdlist.get(position);
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.kdzl_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.index = (TextView) convertView.findViewById(R.id.textindex);
            holder.times = (TextView) convertView.findViewById(R.id.texttimes);
            holder.ll_content = (RelativeLayout) convertView.findViewById(R.id.ll_content);
            // Integer division: a SCREENHEIGHT of 1920 gives rows 128 pixels tall.
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,Constants.SCREENHEIGHT/15);
            holder.ll_content.setLayoutParams(lp);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item skips the title and count; only the index below is written.
        if(td != null){
            holder.title.setText(td.getContent());
            holder.times.setText(td.getNum_viewed());
        }
        holder.index.setText(String.valueOf(position + 1));
        return convertView;
    }

    class ViewHolder{
        TextView title;
        TextView times;
        TextView index;
        RelativeLayout ll_content;
    }
}
