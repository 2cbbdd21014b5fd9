/*
 * Lazily created singleton that carries one ActivityInfo and one Emblem from the screen that sets
 * them to the intro fragments that read them.
 */
package com.belrefen.option.adapter;

import com.belrefen.option.model.ActivityInfo;
import com.belrefen.option.model.Emblem;

public class OptionDataHolder {

	private static OptionDataHolder instance;
	
	public ActivityInfo activityInfo;
	public Emblem emblemInfo;
	
	public static final OptionDataHolder getInstance() {

		synchronized (OptionDataHolder.class) {
			if (instance == null) {

				instance = new OptionDataHolder();
			}
			return instance;
		}
	}

	private OptionDataHolder() {

	}
}
