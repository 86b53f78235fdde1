package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import net.teltaza.kiotviet.util.Util;

/** A dialog screen laid out from a layout, a share of the window wide and, once asked, a share of it high. */
public abstract class BaseDialogFragment extends DialogFragment {

    /** The dialog's laid-out view. */
    public View rootView;

    public abstract int getLayoutId();

    /** The dialog's width, in percent of the window's. */
    public abstract int getWidthPercent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            int width = getResources().getDisplayMetrics().widthPixels * getWidthPercent() / 100;
            window.setLayout(width, window.getAttributes().height);
        }
    }

    /** The dialog's height, in percent of the window's. */
    public void setHeightPercent(int percent) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(window.getAttributes().width, getResources().getDisplayMetrics().heightPixels * percent / 100);
        }
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) Util.hideKeyboard(activity);
    }
}
