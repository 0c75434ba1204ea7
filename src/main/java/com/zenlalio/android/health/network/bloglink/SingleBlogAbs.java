/*
 * Holds one recommended post: id, abstract, title and image address, each set separately. Only id
 * and title can be read back.
 */
package com.zenlalio.android.health.network.bloglink;

/**
 * 运动详情页推荐的一篇博文摘要
 */
public class SingleBlogAbs {

	private String id;
	private String abs;
	private String title;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAbs(String abs) {
		this.abs = abs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
