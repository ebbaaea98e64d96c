/*
 * Extends element metadata with a time string for an extreme value, set through the two- and
 * three-argument constructors or the setter.
 */
package com.tornetia.um.travel.domain.element.meta;

/**
 * 某气象要素极值信息实体类
 */
public class ElementExtreMetaData extends ElementMetaData {
	/**
	 * Kept as a raw string with no parsing; it stays null after the no-argument or single-argument
	 * constructor.
	 */
	protected String		time;

	/**
	 * 构造函数
	 */
	public ElementExtreMetaData() {
	}

	public ElementExtreMetaData(String value) {
		super(value);
	}

	public ElementExtreMetaData(String value, String time) {
		super(value);
		this.time = time;
	}

	public ElementExtreMetaData(String value, String unit, String time) {
		super(value, unit);
		this.time = time;
	}

	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
