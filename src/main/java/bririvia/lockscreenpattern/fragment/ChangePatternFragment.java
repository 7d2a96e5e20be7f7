/*
 * Pattern-change screen that reuses the whole draw, redraw and save flow of PatternBaseFragment,
 * supplying only its layout and a PatternController built on the inflated view. After the base
 * setup it turns stealth mode off on the pattern view.
 */
package bririvia.lockscreenpattern.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import locker.android.lockpattern.widget.LockPatternView;
import bririvia.lockscreenpattern.controller.BaseLockController;
import bririvia.lockscreenpattern.controller.pattern.PatternController;

public class ChangePatternFragment extends PatternBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_passcode_layout, container, false);
	}

	@Override
	protected BaseLockController createController() {
		return new PatternController(getView());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LockPatternView lockPatternView = (LockPatternView) view
				.findViewById(R.id.pattern_view);
		// false keeps the drawn path visible while the user traces it.
		lockPatternView.setInStealthMode(false);
	}
}
