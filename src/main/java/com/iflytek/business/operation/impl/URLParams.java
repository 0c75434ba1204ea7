package com.iflytek.business.operation.impl;

import com.iflytek.util.system.DateHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * Get请求参数。 <br>
 * 用于帮助一些操作，不支持传送Byte数组参数
 * 
 */

public class URLParams {
	// ///////////////////////////////////////////////////////////
	// 参数列表
	private ArrayList params = new ArrayList();

	// //////////////////////////////////////////////////////
	// /////////////////// 公共方法

	/**
	 * 设置一个boolean参数
	 * 
	 * @param name
	 *            String 参数名称。
	 * @param value
	 *            boolean 参数值。
	 */
	public void addBooleanParam(String name, boolean value) {
		params.add(new UrlParam(this, name, value ? "true" : "false"));
	}

	/**
	 * 设置一个日期参数，参数值取自 DateHelper.getDate()，value 未被使用。
	 * 
	 * @param name
	 *            String 参数名称
	 */
	public void addDateParam(String name, Date value) {
		params.add(new UrlParam(this, name, DateHelper.getDate()));
	}  

	/**
	 * 设置一个整型数值
	 * 
	 * @param name
	 *            String 参数名称
	 * @param value
	 *            int 参数值
	 */
	public void addIntParam(String name, int value) {
		params.add(new UrlParam(this, name, "" + value));
	}

	/**
	 * 设置一个字符串参数
	 * 
	 * @param name
	 *            String 参数名称。
	 * @param value
	 *            String 参数值。
	 */
	public void addStringParam(String name, String value) {
		params.add(new UrlParam(this, name, value));

	}

	/**
	 * 获取完整的URL信息
	 * 
	 * @return URL字符串（包括了参数列表） UTF-8编码
	 */
	public String getURLGetParams(String URL) {
		String result = URL + "?";
		for (int i = 0; i < params.size(); i++) {
			if (i != 0) {
				result += "&";
			}
			try {
				if (((UrlParam) params.get(i)).value == null
						|| ((UrlParam) params.get(i)).value.equals("")) {
					result += ((UrlParam) params.get(i)).name + "=";
				} else {
					result += ((UrlParam) params.get(i)).name
							+ "="
							+ URLEncoder.encode(
									((UrlParam) params.get(i)).value, "utf-8");
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

}
