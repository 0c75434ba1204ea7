/*
 * Wraps a list of StepRecord objects that starts empty; the setter stores the given list itself,
 * and the getter returns that same list.
 */
package com.zenlalio.android.common.ui.pulltorefresh.adapter;

import com.zenlalio.android.health.record.StepRecord;

import java.util.ArrayList;
import java.util.List;

public class TwoStatusEntity {
	private List<StepRecord> twoList = new ArrayList<StepRecord>();

	public List<StepRecord> getTwoList() {
		return twoList;
	}

	public void setTwoList(List<StepRecord> twoList) {
		this.twoList = twoList;
	}

}
