/*
 * Serializable news-check result with public fields and no accessors; its raw lists of sources,
 * ids, contents, titles and marked titles and contents are created empty and filled directly by
 * callers.
 */
package com.iflytek.business.operation.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新闻检测返回类
 * 
 * 
 */
public class News extends BasicInfo implements Serializable {

	public boolean mStatus;
	public ArrayList mSourceList = new ArrayList();
	public ArrayList mNewsIdList = new ArrayList();
	public ArrayList mContentList = new ArrayList();
	public ArrayList mTitleList = new ArrayList();
	public ArrayList mMarkTitleList = new ArrayList();
	public ArrayList mMarkContentList = new ArrayList();
	public int mShowContent;
	public String mChannelIds;
}
