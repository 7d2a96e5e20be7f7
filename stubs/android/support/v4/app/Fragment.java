// Stand-in for the support library's Fragment, built on android.app.DialogFragment (so that the
// dialog fragment h can extend it; added into a container it is a plain fragment): carries the
// members this app calls. Each lifecycle hook answers to its platform name and to its short name.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView: no view unless overridden. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    /** onViewCreated. */
    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        w();
    }

    /** onResume. */
    public void w() {
    }

    @Override
    public void onPause() {
        super.onPause();
        g();
    }

    /** onPause. */
    public void g() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        y();
    }

    /** onDestroy. */
    public void y() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    /** onAttach. */
    public void a(Context context) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    /** onCreateOptionsMenu. */
    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    /** onOptionsItemSelected: not handled unless overridden. */
    public boolean a(MenuItem item) {
        return false;
    }

    /** getContext. */
    public Context k() {
        return getContext();
    }

    /** getActivity, which in this app is always an AppCompatActivity. */
    public AppCompatActivity m() {
        return (AppCompatActivity) getActivity();
    }

    /** getResources. */
    public Resources o() {
        return getResources();
    }

    /** getFragmentManager. */
    public FragmentManager p() {
        return new FragmentManager(getFragmentManager());
    }

    /** getView. */
    public View v() {
        return getView();
    }

    /** setHasOptionsMenu. */
    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** getString. */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivityForResult: the result comes back to onActivityResult / a(int, int, Intent). */
    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** isAdded. */
    public boolean t() {
        return isAdded();
    }
}
