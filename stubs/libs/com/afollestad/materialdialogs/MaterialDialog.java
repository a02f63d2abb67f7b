// Stand-in for afollestad material-dialogs 0.9 (com.afollestad.materialdialogs): MaterialDialog.Builder on top of android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

/**
 * A dialog with a title, a message or a single-choice list, and up to three buttons. Each button
 * calls its callback and then closes the dialog; choosing a list item calls the list callback and,
 * when the dialog has no positive button, closes it.
 */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final Builder builder;
    /**
     * Unlike the library, whose MaterialDialog is itself a Dialog subclass, this stub wraps an
     * AlertDialog and passes on only show and dismiss.
     */
    private final AlertDialog alertDialog;
    private int selectedIndex;

    private MaterialDialog(Builder builder) {
        this.builder = builder;
        this.selectedIndex = builder.selectedIndex;
        AlertDialog.Builder b = new AlertDialog.Builder(builder.context);
        if (builder.title != null) b.setTitle(builder.title);
        // The library can show the content text above a list; this stub drops the content whenever
        // items are set.
        if (builder.content != null && builder.items == null) b.setMessage(builder.content);
        if (builder.items != null) {
            b.setSingleChoiceItems(builder.items, builder.selectedIndex, (d, which) -> onItemChosen(which));
        }
        if (builder.positiveText != null) b.setPositiveButton(builder.positiveText, null);
        if (builder.negativeText != null) b.setNegativeButton(builder.negativeText, null);
        b.setCancelable(builder.cancelable);
        alertDialog = b.create();
        alertDialog.setCanceledOnTouchOutside(builder.cancelable);
        alertDialog.setOnShowListener(d -> {
            wire(DialogInterface.BUTTON_POSITIVE, DialogAction.POSITIVE, builder.onPositive);
            wire(DialogInterface.BUTTON_NEGATIVE, DialogAction.NEGATIVE, builder.onNegative);
        });
    }

    private void wire(int button, DialogAction action, SingleButtonCallback callback) {
        View view = alertDialog.getButton(button);
        if (view == null) return;
        view.setOnClickListener(v -> {
            if (callback != null) callback.onClick(this, action);
            dismiss();
        });
    }

    private void onItemChosen(int which) {
        ListView list = alertDialog.getListView();
        View itemView = list == null ? null : list.getChildAt(which - list.getFirstVisiblePosition());
        CharSequence text = builder.items[which];
        boolean accepted = true;
        // In the library, a dialog with a positive button calls onSelection only when that button
        // is pressed, unless alwaysCallSingleChoiceCallback is set; this stub calls it on every
        // tap.
        if (builder.listCallbackSingleChoice != null) {
            accepted = builder.listCallbackSingleChoice.onSelection(this, itemView, which, text);
        }
        if (accepted) {
            selectedIndex = which;
        } else if (list != null) {
            list.setItemChecked(selectedIndex, true);
        }
        if (accepted && builder.positiveText == null) dismiss();
    }

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence[] items;
        int selectedIndex = -1;
        boolean cancelable = true;
        boolean alwaysCallInputCallback;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        ListCallbackSingleChoice listCallbackSingleChoice;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) { this.title = title; return this; }
        public Builder content(CharSequence content) { this.content = content; return this; }
        public Builder positiveText(CharSequence text) { this.positiveText = text; return this; }
        public Builder negativeText(CharSequence text) { this.negativeText = text; return this; }
        public Builder onPositive(SingleButtonCallback callback) { this.onPositive = callback; return this; }
        public Builder onNegative(SingleButtonCallback callback) { this.onNegative = callback; return this; }
        public Builder cancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public Builder items(int itemsRes) { this.items = context.getResources().getTextArray(itemsRes); return this; }

        /** Kept for the callers; every choice already reaches the list callback. */
        public Builder alwaysCallInputCallback() { this.alwaysCallInputCallback = true; return this; }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.listCallbackSingleChoice = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
