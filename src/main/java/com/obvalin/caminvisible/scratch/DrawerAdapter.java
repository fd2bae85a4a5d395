/*
 * Adapts a list of MoreAppInfo entries into list rows, one DrawerItem per row. getView builds a
 * row and its holder only when the list offers no recycled view, keeps the holder in the view's
 * tag, and rebinds the row to the entry at the requested position on every call.
 */
package com.obvalin.caminvisible.scratch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

	private ArrayList<MoreAppInfo> moreAppInfos;
	private Context context;
	/**
	 * Holder from the most recent getView call; each call overwrites it instead of keeping one per
	 * row.
	 */
	private ViewHolder viewHolder;

	private class ViewHolder {
		private DrawerItem drawerItem;
	}

	public DrawerAdapter(Context context, ArrayList<MoreAppInfo> moreAppInfos) {
		super();
		this.context = context;
		this.moreAppInfos = moreAppInfos;
	}

	@Override
	public int getCount() {
		return moreAppInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return moreAppInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			viewHolder.drawerItem = new DrawerItem(context);
			viewHolder.drawerItem.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			result = viewHolder.drawerItem;
			result.setTag(viewHolder);
		} else {
			result = convertView;
			viewHolder = (ViewHolder) result.getTag();
		}

		// Runs for new and recycled rows alike, so a reused row never keeps showing its previous
		// entry.
		viewHolder.drawerItem.setData(moreAppInfos.get(position));

		return result;

	}
}
