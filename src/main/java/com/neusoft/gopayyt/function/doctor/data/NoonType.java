/*
 * Names the three parts of a day, each carrying a Chinese label read through getName.
 */
package com.neusoft.gopayyt.function.doctor.data;

/**
 * 
 * 上午、下午、晚上
 * 
 * 
 */
public enum NoonType {

	morning("上午"), afternoon("下午"), evening("晚上");

	private String name;

	private NoonType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
