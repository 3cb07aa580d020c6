/*
 * Holds a room's id, type and a usage count, all set once by the constructor; only the id can be
 * read back.
 */
package com.mirotix.timetable.core.bean;

import java.io.Serializable;

/**
 * 教室：ID、教室类型
 */
public class Room implements Serializable {

	private String roomId;

	private String type;

	private int usedNum;

	public Room(String roomId, String type, int usedNum) {
		this.roomId = roomId;
		this.type = type;
		this.usedNum = usedNum;
	}

	public String getRoomId() {
		return roomId;
	}
}
