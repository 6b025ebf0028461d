package com.qi.wyt.wechatvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import c.b.a.d_2;
import c.b.a.h;
import c.b.a.o.i.b_2;

import com.qi.minshi.R;
import com.qi.wyt.wechatvideo.bean.TXFriendInfo;
import com.qi.wyt.wechatvideo.view.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid or list adapter showing a nickname and a rounded avatar for each TXFriendInfo, using
 * binderlayout rows.
 */
public class FriendAdapter extends BaseAdapter {

	private Context context;
	private List<TXFriendInfo> friends = new ArrayList<TXFriendInfo>();

	public FriendAdapter(Context context, List<TXFriendInfo> friends) {
		super();
		this.context = context;
		// The caller's list is kept by reference. A null list makes getCount throw.
		this.friends = friends;
	}

	public void setFriends(List<TXFriendInfo> friends) {
		this.friends = friends;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public TXFriendInfo getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused. A new row is inflated without a parent, so its root layout
		// params from XML are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.binderlayout,
					null);
		}
		TXFriendInfo uFriend = friends.get(position);
		final TextView tv = (TextView) convertView.findViewById(R.id.nick_name);
		final ImageView iv = (ImageView) convertView.findViewById(R.id.headpic);

		tv.setText(uFriend.getWechat_name());
		// A host of "addfriend" loads a local resource id from getImageid; all others load from
		// getWechat_img. Both branches make the same builder calls. getHost must not be null.
		if (uFriend.getHost().equals("addfriend")) {
			d_2 builder = h.b(context)
					.a(Integer.valueOf(uFriend.getImageid()));
			builder.c();
			builder.a_11(100, 100);
			builder.a_9(b_2.ALL);
			builder.a(new c.b.a.o.k.e.d_2[]{new RoundedCornersTransformation(context, 80)});
			builder.a(iv);
		} else {
			d_2 builders = h.b(context)
					.a(uFriend.getWechat_img());
			builders.c();
			builders.a_11(100, 100);
			builders.a_9(b_2.ALL);
			builders.a(new c.b.a.o.k.e.d_2[]{new RoundedCornersTransformation(context, 80)});
			builders.a(iv);
		}

		return convertView;
	}
}
