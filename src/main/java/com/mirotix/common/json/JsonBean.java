/*
 * Holds the status, message and result strings that a route answers with, as a serializable bean
 * whose getters and setters let a JSON mapper read and write each field.
 */
package com.mirotix.common.json;

import java.io.Serializable;

/**
 * 接口返回的JSON结构：状态、消息、结果
 */
public class JsonBean implements Serializable {

	private String status;

	private String message;

	/**
	 * Neither constructor sets this field, so it stays null until setResult is called.
	 */
	private String result;

	public JsonBean() {
	}

	public JsonBean(String message, String status) {
		this.message = message;
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
