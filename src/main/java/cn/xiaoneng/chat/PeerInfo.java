/*
 * Public fields that describe one participant; the chat window keeps them in the session's peers
 * map by id.
 */
package cn.xiaoneng.chat;

/**
 * Someone in the chat (an agent or the visitor), as the chat list shows them.
 */
public class PeerInfo {
	public String userId;
	public String name;
	public String headIcon;
	public String headUrl;
}
