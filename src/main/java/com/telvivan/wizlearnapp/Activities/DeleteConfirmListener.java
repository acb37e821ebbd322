/*
 * Handles the Yes button of the unpin confirmation. It encrypts the chosen row's user id and
 * password with the shared key and asks the owning ManageAccountsActivity to delete the matching
 * cached row. On success it removes the item from the adapter's list and refreshes the list.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ShowDeleteDialogListener dialogListener;

    DeleteConfirmListener(ShowDeleteDialogListener showDeleteDialogListener) {
        dialogListener = showDeleteDialogListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        String userid = null, password = null;
        try {
            userid = dialogListener.cipher.encrypt(dialogListener.adapter.getItem(dialogListener.position).getUserId(), "='3cF=vzZ*28~wa@5;Tt#h|cww@5B");
            password = dialogListener.cipher.encrypt(dialogListener.adapter.getItem(dialogListener.position).getPassword(), "='3cF=vzZ*28~wa@5;Tt#h|cww@5B");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ManageAccountsActivity activity = (ManageAccountsActivity) dialogListener.adapter.getContext();
        // deleteUser returns the number of rows it deleted, so zero means no cached row held that
        // exact encrypted id and password pair.
        if (activity.deleteUser(userid, password) != 0) {
            dialogListener.adapter.items.remove(dialogListener.adapter.getItem(dialogListener.position));
            dialogListener.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Could not delete the user", Toast.LENGTH_SHORT).show();
        }
    }
}
