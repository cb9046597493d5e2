/*
 * Wraps one int parsed from decimal text; non-numeric or null text throws NumberFormatException.
 */
package com.fennovo.app.bean;

public class TestBean {

	int value;

	/**
	 * 获取接口数据转换为TestBean
	 */
	public static TestBean fromJSONObject(String jsonObject) {
		TestBean bean = new TestBean();
		bean.value = Integer.parseInt(jsonObject);
		return bean;
	}

	public int getValue() {
		return value;
	}
}
