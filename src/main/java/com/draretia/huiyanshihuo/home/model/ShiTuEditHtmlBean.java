/*
 * Carries an HTML description, the id of its description template, and a list of TitlePic entries.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class ShiTuEditHtmlBean {
	
	private String html;
	private String descriptionTemplateId;
	private List<TitlePic> list;
	/**
	 * The only constructor, so every instance starts with all three values; there is no
	 * no-argument constructor, and setters can replace each value later.
	 */
	public ShiTuEditHtmlBean(String html, String descriptionTemplateId,
			List<TitlePic> list) {
		super();
		this.html = html;
		this.descriptionTemplateId = descriptionTemplateId;
		this.list = list;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getDescriptionTemplateId() {
		return descriptionTemplateId;
	}
	public void setDescriptionTemplateId(String descriptionTemplateId) {
		this.descriptionTemplateId = descriptionTemplateId;
	}
	public List<TitlePic> getList() {
		return list;
	}
	public void setList(List<TitlePic> list) {
		this.list = list;
	}

	
}
