/*
 * Lets the user mark the note being edited as public or locked, using the static
 * NoteEditFragment.publicNote flag. onInit checks the radio button that matches the current value.
 * Any later change of selection writes the flag back and closes the screen.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.tiku.R;

public class NotePermissionFragment extends TitleBarFragment implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup permissionGroup;
	private RadioButton publicRadio;
	private RadioButton lockRadio;

	/**
	 * setChecked in onInit fires onCheckedChanged. This flag stops that first check from writing
	 * the flag back and closing the screen.
	 */
	private boolean initialized = false;

	@Override
	public void onInit() {
		createBackButton();
		setTitle(R.string.tk_note_permiss_title);

		permissionGroup = (RadioGroup) titleBar.findViewById(R.id.tk_note_permiss_group);
		permissionGroup.setOnCheckedChangeListener(this);
		publicRadio = (RadioButton) titleBar.findViewById(R.id.tk_note_permiss_pub_radio);
		lockRadio = (RadioButton) titleBar.findViewById(R.id.tk_note_permiss_lock_radio);

		if (NoteEditFragment.publicNote) {
			publicRadio.setChecked(true);
		} else {
			lockRadio.setChecked(true);
		}
		// Set only after the initial check, so that check is ignored.
		initialized = true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_note_permission;
	}

	@Override
	public void onCheckedChanged(RadioGroup g, int id) {
		if (id == R.id.tk_note_permiss_pub_radio) {
			if (initialized) {
				NoteEditFragment.publicNote = true;
				finishActivity();
			}
		} else if (id == R.id.tk_note_permiss_lock_radio) {
			if (initialized) {
				NoteEditFragment.publicNote = false;
				finishActivity();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}
}
