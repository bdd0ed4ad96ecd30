/*
 * Plain holder for one command entry of a camera status reply: the numeric command code, its
 * status code, and optional Value and String texts, set through setters and read through getters.
 */
package com.welnorel.firefly.models;

/**
 * One Cmd element of a camera status reply, as PullStatusParser fills it.
 */
public class CmdModel {
	private int cmd;
	private int status;
	private String value;
	private String string;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}
}
