/*
 * Lists push channels, each with a lowercase label string that getLabel returns.
 */
package cn.xiaoneng.xpush.util;

public enum PushChannel {
	ANDROID("android"), THIRD_IOS("ios"), // 苹果IOS推送
	THIRD_HUAWEI("huawei"), THIRD_XIAOMI("xiaomi"), 
	THIRD_JPUSH("jpush"), THIRD_RCPUSH(
			"rcpush"), THIRD_GCM("gcm"), THIRD_MEIZU(
			"flyme");

	private String label;

	private PushChannel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
