/*
 * Describes one network skin entry: numeric id, name, description, image and skin addresses,
 * version, author and file name. Entries are filled through the setters and passed to
 * NetworkSkinInfo.addSkinInfoList. Values are kept exactly as given, and the strings stay null
 * until set.
 */
package com.iflytek.business.operation.entity;

/**
 * 网络皮肤列表项类
 * 
 * 
 */
public class NetworkSkinInfoItem {

	/** id编号 */
	private int id;
	/** 皮肤名称 */
	private String name;
	/** 描述 */
	private String desc;
	/** 图片地址 */
	private String imageUrl;
	/** 皮肤地址 */
	private String skinUrl;
	/** 版本 */
	private String version;
	/** 作者 */
	private String author;
	/** 皮肤文件名 */
	private String fileName;

	public String getAuthor() {
		return author;
	}

	public String getDesc() {
		return desc;
	}

	public String getFileName() {
		return fileName;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getSkinUrl() {
		return skinUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * id is a plain int, so an entry whose id was never set reports 0, the same as an entry whose
	 * id really is 0.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSkinUrl(String skinUrl) {
		this.skinUrl = skinUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
