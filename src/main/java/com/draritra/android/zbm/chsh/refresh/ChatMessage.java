package com.draritra.android.zbm.chsh.refresh;

/**
 * 聊天消息，sign 为 0 时按 client 布局显示，其他按 dr 布局显示
 */
public class ChatMessage {
	private int sign;
	private String content;

	public ChatMessage(int sign, String content) {
		this.sign = sign;
		this.content = content;
	}

	public int getSign() {
		return sign;
	}

	public String getContent() {
		return content;
	}
}
