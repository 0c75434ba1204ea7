package com.zenlalio.android.common.ui.bottombar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The framework's alert dialog, built by a Builder of the same API (themes as in
 * android.app.AlertDialog, e.g. 3 = holo light, 5 = device default light). A list set by
 * Builder.setAdapter is shown in a ListView of the dialog's own.
 */
public class AlertDialog extends android.app.AlertDialog {

    private ListView mListView;

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns the list view made by Builder.setAdapter when there is one. Otherwise returns the
     * framework's own list view.
     */
    @Override
    public ListView getListView() {
        return mListView != null ? mListView : super.getListView();
    }

    /**
     * Builds one dialog: each setter goes to it at once.
     */
    public static class Builder {

        private AlertDialog mDialog;

        /**
         * With theme 0, the framework picks the alert dialog theme from the context.
         */
        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            mDialog = new AlertDialog(context, theme);
        }

        /**
         * @return the dialog's context, themed for views of the dialog
         */
        public Context getContext() {
            return mDialog.getContext();
        }

        public Builder setTitle(int titleId) {
            mDialog.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            // The text is resolved through the dialog's context, so it follows the dialog's theme
            // and resources.
            return setMessage(getContext().getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mDialog.setIcon(icon);
            return this;
        }

        public Builder setView(View view) {
            mDialog.setView(view);
            return this;
        }

        /**
         * BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are the constants inherited from
         * DialogInterface. Setting the same button twice replaces its text and listener.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, getContext().getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, getContext().getText(textId), listener);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEUTRAL, getContext().getText(textId), listener);
            return this;
        }

        /**
         * Shows the adapter's items as a list; a click on one calls listener with its
         * position and dismisses the dialog.
         */
        public Builder setAdapter(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            // The list takes the place of any view set with setView, and a later setView replaces
            // the list. listener is called on every click, so it must not be null.
            ListView listView = new ListView(getContext());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is passed as the "which" argument. The dialog is dismissed only
                    // after the listener returns.
                    listener.onClick(mDialog, position);
                    mDialog.dismiss();
                }
            });
            mDialog.mListView = listView;
            mDialog.setView(listView);
            return this;
        }

        /**
         * Shows the items as a list with checkedItem checked; a click on one checks it,
         * calls listener with its position and dismisses the dialog.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            // setAdapter must run first because it creates mDialog.mListView. Choice mode must be
            // set before setItemChecked, or the check is not kept.
            setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                    android.R.layout.simple_list_item_single_choice, items), listener);
            mDialog.mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mDialog.mListView.setItemChecked(checkedItem, true);
            return this;
        }

        public AlertDialog create() {
            return mDialog;
        }

        public AlertDialog show() {
            mDialog.show();
            return mDialog;
        }
    }
}
