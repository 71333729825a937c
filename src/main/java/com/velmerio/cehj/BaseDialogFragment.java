/*
 * Shows an alert dialog built from a custom layout with OK and cancel buttons and a "don't ask"
 * checkbox, and passes each of these, plus a cancel by back or outside tap, to a DialogListener.
 * The listener comes from setDialogListener or, if still null when the dialog is built, from
 * casting the host activity. show adds the fragment through its own transaction and only logs an
 * IllegalStateException.
 */
package com.velmerio.cehj;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Objects;

public class BaseDialogFragment extends DialogFragment {
    public static final String TAG = "BaseDialogFragment";
    private View.OnClickListener okListener;
    private DialogListener listener;

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public static BaseDialogFragment newInstance() {
        return new BaseDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireNonNull throws NullPointerException if the fragment is not attached to an
        // activity when the dialog is built.
        final AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog has none yet, so the layout root's own layout
        // params are not applied.
        final View view = inflater.inflate(R.layout.fragment_base_dialog, null);

        builder.setView(view);

        // After a rotation the framework recreates this fragment without its listener; the host activity is it.
        if (listener == null) listener = (DialogListener) getActivity();

        TextView dialogOkButton = view.findViewById(R.id.dialog_ok_button);
        // The lambdas read the listener field on each click, so they use whatever listener is set
        // by then.
        dialogOkButton.setOnClickListener(button -> listener.onOkClick());

        TextView dialogCancelButton = view.findViewById(R.id.dialog_cancel_button);
        dialogCancelButton.setOnClickListener(button -> listener.onCancelClick());

        CheckBox dontShowDialogCheck = view.findViewById(R.id.check_ask);
        // Fires on every toggle with the new state, so checking then unchecking reports true and
        // then false.
        dontShowDialogCheck.setOnCheckedChangeListener((compoundButton, checked) -> listener.onDontAskClick(checked));

        return builder.create();
    }

    /** Back or a tap outside the dialog counts as cancel. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancelClick();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commit throws IllegalStateException once the manager's state has been saved; the dialog
        // is then simply not shown.
        try {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException ex) {
            Log.d(TAG, "Exception", ex);
        }
    }

    /**
     * Host activities must implement this, or the cast in onCreateDialog throws
     * ClassCastException.
     */
    public interface DialogListener {
        void onOkClick();

        void onCancelClick();

        void onDontAskClick(boolean dontAsk);
    }
}
