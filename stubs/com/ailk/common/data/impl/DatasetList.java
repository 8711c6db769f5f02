/*
 * Stand-in for the base data library (com.ailk.common.data, not served by any registry): an
 * IDataset written as a JSON array.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IDataset;

import java.util.ArrayList;

import org.json.JSONArray;

public class DatasetList extends ArrayList<Object> implements IDataset {
	private static final long serialVersionUID = 1L;

	public DatasetList() {
	}

	DatasetList(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			add(DataMap.fromJson(array.get(i)));
		}
	}

	@Override
	public String toString() {
		return new JSONArray(this).toString();
	}
}
