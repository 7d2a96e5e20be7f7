/*
 * Drives the pattern change flow through mode: 1 checks the stored pattern, 2 takes a new pattern,
 * and 3 checks a redraw. The subclass supplies the controller, which judges each drawn pattern
 * against the pin it was last given and calls back as verified or rejected. handleInput turns that
 * result into the next step and sets the pin for it. A matching redraw saves the pattern, sets
 * style 0, pops the fragment and notifies the listener once.
 */
package bririvia.lockscreenpattern.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import locker.android.lockpattern.widget.LockPatternUtils;
import locker.android.lockpattern.widget.LockPatternView;
import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.BaseLockController;
import bririvia.lockscreenpattern.image.CommonUtils;

public abstract class PatternBaseFragment extends android.support.v4.app.Fragment {
	private TextView titleView;
	protected BaseLockController patternController;
	protected int mode;
	protected PatternChangeListener listener;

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

	protected abstract BaseLockController createController();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created first because the listener and the stored pattern are installed on it below.
		patternController = createController();
		setupToolbar();
		titleView = (TextView) getView().findViewById(R.id.title);

		int color = AppPrefs.getColor(getContext());

		titleView.setTextColor(color);

		patternController
				.setListener(new BaseLockController.PatternListener() {
					@Override
					public void onPatternVerified(LockPatternView widget) {
						String enteredPattern = LockPatternUtils.patternToString(widget
								.getPattern());
						handleInput(enteredPattern, true);
					}

					@Override
					public void onPatternRejected(LockPatternView widget) {
						String enteredPattern = LockPatternUtils.patternToString(widget
								.getPattern());
						handleInput(enteredPattern, false);
					}
				});

		if (AppPrefs.getPattern(getActivity()) == null) {
			// no pattern stored yet, set a new one
			mode = 2;
		} else {
			// verify the current pattern first
			mode = 1;
			// The stored pattern becomes the pin, so the controller, not this class, judges step
			// 1.
			patternController.setCorrectPin(AppPrefs.getPattern(getActivity()));
		}

		updateHint();
	}

	protected void updateHint() {
		switch (mode) {
		case 1:
			titleView.setText(R.string.text_07);
			break;
		case 2:
			titleView.setText(R.string.text_05);
			break;
		case 3:
			titleView.setText(R.string.text_06);
			break;
		}
	}

	protected void handleInput(String input, boolean rightPassword) {
		if (!rightPassword)
			CommonUtils.vibrate2(getActivity());
		switch (mode) {
		case 1: // verify the current pattern
			if (rightPassword) {
				setStep(2);
				// Cleared once the old pattern is accepted, so it no longer serves as the
				// reference.
				patternController.setCorrectPin((String) null);
			} else {
				CommonUtils.showToast(getActivity(),
						R.string.error_old_passcode);
			}
			break;
		case 2: // draw the new pattern
			// Step 2 ignores rightPassword: the drawn pattern becomes the reference that step 3's
			// redraw is judged against, so drawing the same shape twice saves it.
			patternController.setCorrectPin(input);
			setStep(3);
			break;
		case 3: // redraw the new pattern
			if (rightPassword) {
				AppPrefs.setPattern(input,
						getActivity());

				CommonUtils
						.showToast(
								getActivity(),
								R.string.msg_change_passcode_successfully);

				AppPrefs.setStyle(0,
						getContext());

				getFragmentManager().popBackStack();
				if (listener != null) {
					listener.onPatternSet(input);
					// Cleared so onDestroy doesn't send null after the real pattern.
					listener = null;
				}

			} else {

				CommonUtils.showToast(getActivity(),
						R.string.error_new_passcode_not_match);
				// A mismatched redraw goes back to step 2, where the next drawing replaces the
				// reference.
				setStep(2);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
		if (listener != null) {
			listener.onPatternSet(null);
		}
		if (patternController != null) {
			// The null check covers destruction before onViewCreated created the controller.
			patternController.release();
		}
	}

	protected void setStep(int newMode) {
		this.mode = newMode;
		// Only the mode and hint change here; the controller is not reset.
		updateHint();
	}

	public void setListener(PatternChangeListener listener) {
		this.listener = listener;
	}

	public static interface PatternChangeListener {
		void onPatternSet(String newPattern);
	}
}
