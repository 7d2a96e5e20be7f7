/*
 * Shared base for passcode screens: it picks the starting step, reads the maximum passcode length,
 * sets up the back-navigating toolbar and holds the listener that receives the result. Subclasses
 * drive steps through setStep and call super.onViewCreated before reading mode, since mode is set
 * there.
 */
package bririvia.lockscreenpattern.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.controller.AppPrefs;

public abstract class PasscodeBaseFragment extends BaseSettingsFragment {

	protected int mode;
	protected int maxPasscodeLength;
	protected PasscodeListener listener;
	protected String firstPasscode;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 2: no passcode stored yet, set a new one; 1: verify the current one first
		mode = (AppPrefs.getPasscode(getActivity()) == null) ? 2 : 1;
		maxPasscodeLength = getResources().getInteger(R.integer.max_passcode_length);

		setupToolbar();
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.set_passwd);
		toolbar.setNavigationIcon(R.drawable.ic_back);

		android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
		activity.setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	public void setListener(PasscodeListener listener) {
		this.listener = listener;
	}

	protected abstract void setStep(int newMode);

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
		if (listener != null) {
			// Reports null when the fragment goes away while a listener is still set, that is,
			// without a completed change; subclasses clear the listener after a success so only
			// one result is sent.
			listener.onPasscodeEntered(null);
		}
	}

	public static interface PasscodeListener {
		void onPasscodeEntered(String passcode);
	}
}
