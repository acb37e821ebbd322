/*
 * Click handler for a row's unpin button. It shows a yes/no dialog that names the row's account.
 * Yes passes this listener to DeleteConfirmListener, which reads adapter, position and cipher from
 * its fields.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.AesCipher;

class ShowDeleteDialogListener implements View.OnClickListener {

    final ManageAccountsActivity.AccountAdapter adapter;
    /**
     * Captured when the row was bound. If the list changes before the dialog is confirmed, it
     * indexes whatever item now sits at that position.
     */
    final int position;
    final  AesCipher cipher;

    ShowDeleteDialogListener(ManageAccountsActivity.AccountAdapter accountAdapter, int position, AesCipher cipher) {
        adapter = accountAdapter;
        this.position = position;
        this.cipher = cipher;
    }
    @Override
    public void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
        builder.setTitle(R.string.alert_title);
        builder.setMessage(adapter.getContext().getString(R.string.alert_message) + " '"  + adapter.getItem(position).getUsername() + "' ?");

        builder.setPositiveButton(R.string.alert_yes, new DeleteConfirmListener(this));

        // Add the buttons
        builder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        builder.show();
    }
}
