/*
 * A type-5 notice that holds only its text; it has no create or toJson, unlike the stored types.
 */
package cn.xiaoneng.message;

/**
 * A system notice (type 5), not stored. subType: 53 evaluation sent, 517 hidden, 522 history
 * marker, 660 queue position, 661 agents away, 663 plain text (content).
 */
public class SystemMessage extends ChatMessage {
	public String content;

	public SystemMessage() {
		super(5);
	}

	/**
	 * Returns the field as set, possibly null.
	 */
	public String getContent() {
		return content;
	}
}
