/*
 * Binds a list of AuthList records to rows showing store name, account, auth type and an
 * authorized or unauthorized status. Rows are recycled through a ViewHolder kept in the view tag,
 * and on each bind the row's AuthList is put on the auth and cancel views' tags, so shared click
 * listeners can read which record was clicked from the clicked view. The cancel view shows only
 * for authorized records, and the auth view only for records with one fixed auth name.
 */
package com.draretia.huiyanshihuo.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.personal.model.AuthList;

import java.util.ArrayList;
import java.util.List;

public class AuthListAdapter extends BaseAdapter {

    /**
     * The empty list here is replaced by the constructor argument, so the adapter shows and reads
     * the caller's list directly and changes to it appear after a refresh.
     */
    private List<AuthList> list = new ArrayList<>();
    private View.OnClickListener authListener;
    private View.OnClickListener cancelAuthListener;
    private LayoutInflater inflater;

    public AuthListAdapter(Context context, List<AuthList> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must be called before the first getView. Listeners are attached only when a row view is
     * first inflated, so recycled rows keep whatever was set at that time. cancelAuthListener goes
     * to the cancel view, shown on authorized rows.
     */
    public void setOnZdClickListener(View.OnClickListener authListener,
             View.OnClickListener cancelAuthListener) {
        this.authListener = authListener;
        this.cancelAuthListener = cancelAuthListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout parameters from the XML are
            // not applied.
            convertView = inflater.inflate(R.layout.item_auth_list, null);
            vh = new ViewHolder();
            vh.tv_authStatus = (TextView) convertView.findViewById(R.id.tv_authStatus);
            vh.tv_eStoreName = (TextView) convertView.findViewById(R.id.tv_eStoreName);
            vh.tv_accountName = (TextView) convertView.findViewById(R.id.tv_account);
            vh.tv_auth = (TextView) convertView.findViewById(R.id.tv_auth);
            vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            vh.tv_cancelAuth = (TextView) convertView.findViewById(R.id.tv_cancelAuth);
            vh.tv_cancelAuth.setOnClickListener(cancelAuthListener);
            if (authListener != null) {
                vh.tv_auth.setOnClickListener(authListener);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        AuthList authList = list.get(position);
        // Tags are reset on every bind, not only on inflate, because a recycled row would
        // otherwise hand its listeners the record it last showed.
        vh.tv_auth.setTag(authList);
        vh.tv_cancelAuth.setTag(authList);
        vh.tv_type.setText(authList.getAuthName());
        vh.tv_accountName.setText(authList.getResourceOwner());
        vh.tv_eStoreName.setText(authList.getCompanyName());
        // Only "Y" in any case counts as authorized; a null or any other status falls to the
        // unauthorized branch.
        if ("Y".equalsIgnoreCase(authList.getAuthStatus())) {
            vh.tv_authStatus.setText("已授权");
            vh.tv_cancelAuth.setVisibility(View.VISIBLE);
            // In both branches the auth view's visibility depends only on whether the auth name
            // equals this literal, not on the status.
            if ("嗨批慧眼识货".equals(authList.getAuthName())) {
                vh.tv_auth.setVisibility(View.VISIBLE);
            } else {
                vh.tv_auth.setVisibility(View.GONE);
            }
        } else {
            vh.tv_authStatus.setText("未授权");
            vh.tv_cancelAuth.setVisibility(View.GONE);
            if ("嗨批慧眼识货".equals(authList.getAuthName())) {
                vh.tv_auth.setVisibility(View.VISIBLE);
            } else {
                vh.tv_auth.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_eStoreName, tv_authStatus, tv_accountName, tv_auth, tv_type, tv_cancelAuth;
    }
}
