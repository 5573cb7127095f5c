/*
 * Shows a ListView over the list the caller passes in (held as is, not copied). Each row is
 * inflated once and bound through a UserLoginListViewHolder kept in the view's tag. The holder
 * asks the adapter for the click listener at click time, so setClickListener can come after rows
 * exist.
 */
package com.jaltano.bn.login.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.utils.UIManager;

import java.util.List;

/**
 * The stored accounts in the dropdown of the stored-account screen.
 */
public class UserLoginAdapter extends BaseAdapter {
    private final Context context;
    private final List<SqlDataEntity> datas;
    private final ListView listView;
    /**
     * While null, clicks on rows and delete buttons do nothing.
     */
    private UserLoginListViewHolder.UserLoginVhClickListener clickListener;

    public UserLoginAdapter(Context context, List<SqlDataEntity> datas, ListView listView) {
        this.context = context;
        this.datas = datas;
        this.listView = listView;
    }

    public void setClickListener(UserLoginListViewHolder.UserLoginVhClickListener clickListener) {
        this.clickListener = clickListener;
    }

    UserLoginListViewHolder.UserLoginVhClickListener getClickListener() {
        return clickListener;
    }

    public List<SqlDataEntity> getDatas() {
        return datas;
    }

    /**
     * Out-of-range positions are ignored, so with 3 items removeItem(3) changes nothing. Only the
     * list changes, not the database.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < datas.size()) {
            datas.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserLoginListViewHolder holder;
        if (convertView == null) {
            // Inflates against listView when no parent is given, so the row still gets layout
            // params; attachToRoot false leaves adding it to the list.
            convertView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.user_login_item), parent == null ? listView : parent, false);
            holder = new UserLoginListViewHolder(context, convertView, this);
            convertView.setTag(holder);
        } else {
            holder = (UserLoginListViewHolder) convertView.getTag();
        }
        // Rebinding updates the holder's position, so a recycled row's clicks report the row it
        // now shows.
        holder.bind(position, datas.get(position));
        return convertView;
    }
}
