/*
 * Serializable result holding two public raw lists of names and ids, both created empty.
 */
package com.iflytek.business.operation.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新闻频道来源返回类
 * 
 * 
 */
public class NewsSourceOrChannel extends BasicInfo implements
		Serializable {

	public ArrayList mNameList = new ArrayList();
	public ArrayList mIdList = new ArrayList();
}
