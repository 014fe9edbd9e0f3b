/*
 * Binds each KeyTo to a row showing its key name and a direction label. Row views are cached in a
 * ViewHolder tag, so recycled rows skip findViewById.
 */
package com.ixdetec.ibilin.app.goldenKey.door.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivilia.ihome.module.key.KeyTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

/**
 * 我的门禁卡列表：每把钥匙的门名称及可用的开门方式
 */
public class MyEntranceCardAdapter extends ModeListAdapter<KeyTo> {

    public MyEntranceCardAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row gets a new holder; a recycled row brings the one stored in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_entrance_card, parent, false);
            holder = new ViewHolder();
            holder.mKeyName = (TextView) convertView.findViewById(R.id.key_name);
            holder.mKeyTag = (TextView) convertView.findViewById(R.id.key_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KeyTo keyTo = mList.get(position);
        holder.mKeyName.setText(keyTo.getKeyName());
        // keyTag 0 进出都可开，1 进门(点击一键开门)，2 出门(长按一键开门)
        switch (keyTo.getKeyTag()) {
            case 1:
                holder.mKeyTag.setText("进门");
                break;
            case 2:
                holder.mKeyTag.setText("出门");
                break;
            // Any value other than 1 or 2 falls here, so 0 and unknown tags both read 进出门.
            default:
                holder.mKeyTag.setText("进出门");
                break;
        }
        return convertView;
    }

    /**
     * Holds the two text views found when a row is inflated, so rebinding only sets their text.
     */
    private static class ViewHolder {
        TextView mKeyName;
        TextView mKeyTag;
    }
}
