/*
 * Mutable holder for one option entry (type, resource id, target class, label and request code),
 * defaulting to null or 0.
 */
package cn.xiaoneng.callbacks;

public class OptionItem {
	public OptionType type = null;
	public int resId = 0;
	public Class<?> targetClass=null;
	public String label=null;
	public int requestCode=0;
	
}
