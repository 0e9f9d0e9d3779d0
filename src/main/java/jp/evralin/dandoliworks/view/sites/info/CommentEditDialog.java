/*
 * Shows an AlertDialog built from the dialog_comment_edit layout, with a cancel button and two
 * tappable rows, and passes each tap to the CommentEditListener held at that moment. The listener
 * is read when the tap happens, not when the dialog is built, so it can be set or replaced after
 * the dialog is shown; with no listener every tap is ignored.
 */
package jp.evralin.dandoliworks.view.sites.info;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.evralin.dandoliworks.R;
import kotlin.jvm.internal.Intrinsics;

public final class CommentEditDialog extends DialogFragment {
    /**
     * Null until setListener is called, and every click handler checks it for null before use.
     */
    private CommentEditListener listener;
    private HashMap viewCache;

    public final CommentEditListener getListener() {
        return listener;
    }

    public final void setListener(CommentEditListener listener) {
        this.listener = listener;
    }

    public void clearViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getContext and getActivity return null when the fragment is not attached, and
        // Intrinsics.throwNpe then throws a NullPointerException instead of building a dialog.
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
        // Inflated with a null parent because the AlertDialog supplies its own container, so the
        // root layout params of the layout are not applied.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_comment_edit, null);
        builder.setView(view).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands this fragment to the listener so it can act on the dialog; AlertDialog
                // closes the dialog by itself after a button click.
                CommentEditListener listener = getListener();
                if (listener != null) {
                    listener.onCancelClick(CommentEditDialog.this);
                }
            }
        });
        ((LinearLayout) view.findViewById(R.id.delete_comment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The delete and edit rows are plain views inside the custom layout, so tapping
                // them does not close the dialog; only the listener can do that.
                CommentEditListener listener = getListener();
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        ((LinearLayout) view.findViewById(R.id.editing_comment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                CommentEditListener listener = getListener();
                if (listener != null) {
                    listener.onEditClick();
                }
            }
        });
        AlertDialog selectionDialog = builder.create();
        Intrinsics.checkExpressionValueIsNotNull((Object) selectionDialog, "selectionDialog.create()");
        return selectionDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    /**
     * Callbacks for the three actions; only onCancelClick receives the dialog fragment.
     */
    public interface CommentEditListener {
        void onEditClick();

        void onCancelClick(DialogFragment dialog);

        void onDeleteClick();
    }
}
