/*
 * Message with a time, content and ID; toString leaves out the ID, and the constructor sets only
 * time and content.
 */
package com.fenvonix.muzu.technician.domain;

public class Message {
	
	public String ptime;
	public String content;
	public String id;
	
	@Override
	public String toString() {
		return "Message [ptime=" + ptime + ", content=" + content + "]";
	}

	public Message(String ptime, String content) {
		super();
		this.ptime = ptime;
		this.content = content;
	}

	
}
