/*
 * Groups Property lists into all, shown and hidden sets together with LevelAttrRel entries;
 * nothing here keeps show and hide as parts of all.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class PropertyBig {
	
	private List<Property> all;
	/**
	 * Because Property equality is by name, contains and remove on these lists match entries by
	 * name.
	 */
	private List<Property> show;
	private List<Property> hide;
	
	private List<LevelAttrRel> levelAttrRelList;
	
	
	  
	public List<Property> getAll() {
		return all;
	}
	public void setAll(List<Property> all) {
		this.all = all;
	}
	public List<Property> getShow() {
		return show;
	}
	public void setShow(List<Property> show) {
		this.show = show;
	}
	public List<Property> getHide() {
		return hide;
	}
	public void setHide(List<Property> hide) {
		this.hide = hide;
	}
	public List<LevelAttrRel> getLevelAttrRelList() {
		return levelAttrRelList;
	}
	public void setLevelAttrRelList(List<LevelAttrRel> levelAttrRelList) {
		this.levelAttrRelList = levelAttrRelList;
	}

}
