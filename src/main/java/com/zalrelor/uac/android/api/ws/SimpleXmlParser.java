/*
 * Reads an XML string with an XmlPullParser and turns elements with a chosen name into Bundles of
 * their text-bearing descendants. getBundle(String) stops at the first matching start tag, while
 * getBundleList collects one Bundle per match. Both hand the parser, positioned on that start tag,
 * to the private getBundle, which consumes events up to the element's end tag. Each public call
 * builds a new parser over the stored string, so calls do not affect each other.
 */
package com.zalrelor.uac.android.api.ws;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML的封装解析，可以认为Bundle与XmlNode节点对应，提供方法返回Bundle列表
 */
public class SimpleXmlParser {

	private static final String TAG = "SimpleXmlParser";

	private String xml = null;

	/**
	 * 初始化
	 *
	 * @param xml
	 */
	public SimpleXmlParser(String xml) {
		this.xml = xml;
	}

	/**
	 * 返回包
	 *
	 * @param node
	 * @return
	 */
	public Bundle getBundle(String node) {
		// Stays null when the node never appears or parsing throws. The early return inside the
		// loop still runs the finally block, which closes the reader.
		Bundle bundle = null;
		StringReader reader = null;
		try {
			reader = new StringReader(xml);
			XmlPullParserFactory parseFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = parseFactory.newPullParser();
			xmlPullParser.setInput(reader);
			int eventCode = xmlPullParser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventCode) {
				// 遍历所有节点
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					String startNode = xmlPullParser.getName();
					if (startNode.equals(node)) {
						return getBundle(xmlPullParser, node);
					}
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "[node:" + node + "] pull bundle failed(Exception)", e);
		} finally {
			if (null != reader) {
				reader.close();
			}
		}
		return bundle;
	}

	/**
	 * BundleList
	 *
	 * @param node
	 * @return
	 */
	public List<Bundle> getBundleList(String node) {
		List<Bundle> bundleList = new ArrayList<Bundle>();
		StringReader reader = null;
		try {
			reader = new StringReader(xml);
			XmlPullParserFactory parseFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = parseFactory.newPullParser();
			xmlPullParser.setInput(reader);
			int eventCode = xmlPullParser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventCode) {
				// 遍历所有节点
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					String startNode = xmlPullParser.getName();
					if (startNode.equals(node)) {
						// The helper leaves the parser on this element's end tag, so the following
						// next() resumes after it. If an exception occurs midway, the Bundles
						// already added are still returned.
						Bundle bundle = getBundle(xmlPullParser, node);
						bundleList.add(bundle);
					}
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "[node:" + node + "] pull bundle list failed(Exception)", e);
		} finally {
			if (null != reader) {
				reader.close();
			}
		}
		return bundleList;
	}

	/**
	 * Bundle
	 *
	 * @param xmlPullParser
	 * @param node
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private Bundle getBundle(XmlPullParser xmlPullParser, String node) throws XmlPullParserException, IOException {
		// Only leaf text is stored: a value is put when an end tag closes the most recently opened
		// element and text arrived in between. For "<u><a>1</a><b><c>2</c></b></u>" with node u,
		// the result is a=1 and c=2. b is dropped because c's end tag reset undefNode, and an
		// empty "<d/>" is dropped because no text event occurs. A repeated child name keeps its
		// last value.
		Bundle bundle = new Bundle();
		String undefNode = null;
		String text = null;
		boolean bundleEnd = false;
		int eventCode = xmlPullParser.next();
		while (!bundleEnd && XmlPullParser.END_DOCUMENT != eventCode) {
			// 遍历所有节点
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				undefNode = xmlPullParser.getName();
				// Clearing text here discards whitespace seen between tags, so only text directly
				// inside the innermost element is kept.
				text = null;
				break;
			case XmlPullParser.END_TAG:
				String endNode = xmlPullParser.getName();
				if (endNode.equals(node)) {
					bundleEnd = true;
				} else if (undefNode != null && text != null && undefNode.equals(xmlPullParser.getName())) {
					bundle.putString(undefNode, text);
				}
				undefNode = null;
				text = null;
				break;
			case XmlPullParser.TEXT:
				text = xmlPullParser.getText();
				break;
			default:
				break;
			}
			// Once the node's end tag is reached, the parser is not advanced, leaving it there for
			// the caller's own next().
			if (!bundleEnd) {
				eventCode = xmlPullParser.next();
			}
		}
		return bundle;
	}

}
