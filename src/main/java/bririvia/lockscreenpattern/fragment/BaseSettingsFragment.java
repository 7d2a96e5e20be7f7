/*
 * Abstract fragment whose subclasses each supply the controller that drives their settings view.
 */
package bririvia.lockscreenpattern.fragment;

import bririvia.lockscreenpattern.controller.pattern.BaseController;

public abstract class BaseSettingsFragment extends ContextFragment {


    protected abstract BaseController createController();

}
