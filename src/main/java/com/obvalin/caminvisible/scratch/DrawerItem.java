package com.obvalin.caminvisible.scratch;

import android.content.Context;
import android.widget.TextView;

/** One row of the more-apps list: the app's name. */
public class DrawerItem extends TextView {

	public DrawerItem(Context context) {
		super(context);
	}

	public void setData(MoreAppInfo moreAppInfo) {
		setText(moreAppInfo.getName());
	}
}
