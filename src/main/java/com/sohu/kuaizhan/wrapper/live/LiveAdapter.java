/*
 * Grid of the site's live rooms: each item shows the broadcaster's avatar and nick name, which the
 * live server finds for the room owner's chat user name (the chat name shows until it answers),
 * and the room id. Each owner is looked up once.
 */
package com.sohu.kuaizhan.wrapper.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveData;
import com.sohu.kuaizhan.wrapper.live.data.model.LiveUserInfo;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.RoomHolder> {

    private Context mContext;
    private List<LiveData> mData = new ArrayList<LiveData>();
    /**
     * 主播信息, 以聊天用户名为键; 请求中的为null
     */
    private Map<String, LiveUserInfo> mOwners = new HashMap<String, LiveUserInfo>();

    public LiveAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<LiveData> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomHolder(LayoutInflater.from(mContext).inflate(R.layout.item_live_room, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomHolder holder, int position) {
        LiveData room = mData.get(position);
        holder.roomView.setText(mContext.getString(R.string.live_room_id, room.roomId));
        LiveUserInfo owner = mOwners.get(room.owner);
        if (owner == null) {
            holder.nameView.setText(room.owner);
            holder.avatarView.setImageResource(R.drawable.live_avatar_default);
            loadOwner(room.owner);
        } else {
            holder.nameView.setText(owner.nick);
            if (!TextUtils.isEmpty(owner.avatar)) {
                Picasso.with(mContext).load(owner.avatar).placeholder(R.drawable.live_avatar_default).into(holder.avatarView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void loadOwner(final String owner) {
        if (owner == null || mOwners.containsKey(owner)) {
            return;
        }
        mOwners.put(owner, null);
        LiveRequestApi.getInstance().getUserInfo(owner, System.currentTimeMillis() + "000", new ResultCallback<LiveUserInfo>() {
            @Override
            protected void onSuccess(LiveUserInfo data) {
                if (data != null) {
                    mOwners.put(owner, data);
                    notifyDataSetChanged();
                }
            }
        });
    }

    static class RoomHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView roomView;

        RoomHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.live_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.live_item_name);
            roomView = (TextView) itemView.findViewById(R.id.live_item_room);
        }
    }
}
