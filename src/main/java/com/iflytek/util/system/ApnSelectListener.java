/*
 * On a click in the access point list, takes the map at that index in the manager's mApnList and
 * sets the default APN to its "_id" string parsed as an int.
 */
package com.iflytek.util.system;

import android.content.DialogInterface;

import java.util.Map;

/**
 * 接入点列表的点击处理：把选中的接入点设为默认
 */
final class ApnSelectListener implements DialogInterface.OnClickListener {
	private ApnManager manager;

	ApnSelectListener(ApnManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Map apn = (Map) manager.mApnList.get(which);
		manager.setDefaultAPN(Integer.parseInt((String) apn.get("_id")));
	}
}
