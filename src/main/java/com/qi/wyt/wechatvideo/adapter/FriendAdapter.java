/*
 * Fills each grid cell with a friend's name and avatar from a list of TXFriendInfo. Avatars are
 * loaded by Glide, centre-cropped to 100 by 100 pixels, given rounded corners and cached on disk.
 * An entry whose host is "addfriend" shows a drawable picked by its image id; any other entry
 * loads its wechat_img source. setFriends replaces the whole list and refreshes the grid, and the
 * list passed in is held directly, not copied.
 */
package com.qi.wyt.wechatvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.qi.minshi.R;
import com.qi.wyt.wechatvideo.bean.TXFriendInfo;
import com.qi.wyt.wechatvideo.view.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {

	private Context context;
	private List<TXFriendInfo> friends = new ArrayList<TXFriendInfo>();

	public FriendAdapter(Context context, List<TXFriendInfo> friends) {
		super();
		this.context = context;
		// The list passed in replaces the empty default, so a null list would make getCount throw.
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// A null parent means the inflated row gets no layout parameters from the grid.
			// Recycled views skip inflation but are rebound fully below.
			convertView = LayoutInflater.from(context).inflate(R.layout.binderlayout,
					null);
		}
		TXFriendInfo uFriend = friends.get(position);
		final TextView tv = (TextView) convertView.findViewById(R.id.nick_name);
		final ImageView iv = (ImageView) convertView.findViewById(R.id.headpic);

		tv.setText(uFriend.getWechat_name());
		if (uFriend.getHost().equals("addfriend")) {
			DrawableRequestBuilder builder = Glide.with(context)
					.load(Integer.valueOf(uFriend.getImageid()));
			builder.centerCrop();
			builder.override(100, 100);
			builder.diskCacheStrategy(DiskCacheStrategy.ALL);
			builder.transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, 80)});
			builder.into(iv);
		} else {
			DrawableRequestBuilder builders = Glide.with(context)
					.load(uFriend.getWechat_img());
			builders.centerCrop();
			builders.override(100, 100);
			builders.diskCacheStrategy(DiskCacheStrategy.ALL);
			builders.transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, 80)});
			builders.into(iv);
		}

		return convertView;
	}
}
