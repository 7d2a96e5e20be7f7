/*
 * Runs the passcode change screen as a three-step flow driven by the inherited mode field: 1
 * checks the current passcode, 2 takes a new one, and 3 asks for it again. The base class picks
 * the starting step. The PIN controller then reports each finished entry to handleInput, which
 * chooses the next step through setStep; setStep resets the controller and retitles the screen. On
 * a matching retype the passcode is saved, the fragment is popped and the listener is told once.
 */
package bririvia.lockscreenpattern.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.pattern.BaseController;
import bririvia.lockscreenpattern.controller.pattern.PinController;
import bririvia.lockscreenpattern.image.CommonUtils;

public class ChangePasscodeFragment extends PasscodeBaseFragment {
	private PinController controller;
	private StringBuilder inputBuffer = new StringBuilder();
	private TextView titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_pass_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		int color = AppPrefs.getColor(getContext());

		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setTextColor(color);

		controller = (PinController) createController();

		controller.setListener(new BaseController.ControllerListener() {

			@Override
			public void onPasscodeEntered(String input) {
				handleInput(input);
			}

			@Override
			public void onKeyPressed(int index) {
			}

			@Override
			public void onInputWrong(String currentInput) {
			}

			@Override
			public void onInputChanged(String currentInput) {
			}
		});

		// Comes after super.onViewCreated has set mode, so the title matches the starting step.
		setupToolbar();
	}

	@Override
	protected BaseController createController() {
		Log.e("base", "corepicture");
		return new PinController(getView());
	}

	private void handleInput(String input) {
		inputBuffer = new StringBuilder();

		switch (mode) {
		case 1: // verify the current passcode
			String correctPasscode = AppPrefs.getPasscode(getActivity());
			// trim() drops surrounding whitespace before the comparison; step 1 is only chosen
			// when a passcode is stored, so there is something to compare against.
			if (input.trim().equals(correctPasscode)) {
				setStep(2);
			} else {
				showError(R.string.error_old_passcode);
			}
			break;

		case 2: // enter the new passcode
			firstPasscode = input;
			setStep(3);
			break;

		case 3: // retype the new passcode
			if (input.trim().equals(firstPasscode)) {
				AppPrefs.setStyle(1, getContext());
				AppPrefs.setPasscode(input, getActivity());
				
				getFragmentManager().popBackStack();
				AppPrefs.setStyle(1, getActivity());
				if (listener != null) {
					listener.onPasscodeEntered(input);
					// Cleared so the base onDestroy, which reports null to a listener that is
					// still set, doesn't follow this success call with a null one.
					listener = null;
				}

				CommonUtils.showToast(getActivity(),
						R.string.msg_change_passcode_successfully);
			} else {
				CommonUtils.vibrate2(getActivity());
				CommonUtils.showToast(getActivity(), R.string.error_new_passcode_not_match);
				// A mismatch restarts from the new-passcode step, and firstPasscode is overwritten
				// by the next entry.
				setStep(2);
			}
			break;
		}

	}

	private void showError(int msg) {
		CommonUtils.vibrate2(getActivity());
		CommonUtils.showToast(getActivity(), msg);
		controller.reset();
	}

	@Override
	protected void setStep(int newMode) {
		this.mode = newMode;
		controller.reset();

		setupToolbar();
	}

	private void setupToolbar() {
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
}
