/*
 * Handles the result broadcast for AGPFindActivity's password-reset requests. It reads the request
 * type, result code and message from NativeManager. After a successful reset it looks up the
 * account in the local database under its encrypted form, blanks the stored password, and marks
 * the activity successful so it finishes. It depends on AGPFindActivity.me and agpProgress, which
 * initData sets before registering this receiver.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.norlavex.platform.b.AGPDatabase;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPLogUtil;
import com.norlavex.platform.components.AGPRequestType;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPResUtil;

class FindPasswordReceiver extends BroadcastReceiver {

    /**
     * The instance that registered this receiver; its userAccount and isFindSuccess are read and
     * written here, while toasts and string lookups go through the static me.
     */
    final AGPFindActivity activity;

    FindPasswordReceiver(AGPFindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AGPLogUtil.logPrint("[FindPasswordReceiver][onReceive():START]");
        // A missing stateCode reads as 0 and is handled like 2: the progress dialog is closed
        // and a lost-connection toast shown.
        int stateCode = intent.getIntExtra("stateCode", 0);
        AGPDebugUtil.printInfo("stateCode = " + stateCode);
        if ((stateCode == 2) || (stateCode == 0)) {
            AGPFindActivity.agpProgress.dismiss();
            Toast.makeText(
                    AGPFindActivity.me,
                    AGPFindActivity.me.getString(AGPResUtil.getStringId(AGPFindActivity.me,
                            "egls_agp_lost_connection")), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Compared against enum ordinals, so reordering r changes which
        // branch runs.
        int requestCode = NativeManager.getPassportRequestType();
        AGPDebugUtil.printInfo("requestCode = " + requestCode);
        String tableName = null;
        if (requestCode == AGPRequestType.sendPasswordResetAuthCode
                .ordinal()) {
            // For a code request the result is only logged; the dialog is not dismissed here, as
            // that request never showed it, and the message toast below still runs.
            int resultCode = NativeManager.getPassportResponse();
            AGPDebugUtil.printInfo("resultCode = " + resultCode);
        } else if (requestCode == AGPRequestType.resetPasswordMail
                .ordinal()) {
            int resultCode = NativeManager.getPassportResponse();
            // Only 0 counts as success; any other code skips the database change but still
            // dismisses the dialog and shows the returned message.
            if (resultCode == 0) {
                AGPDebugUtil.printInfo(AGPFindActivity.me.getString(AGPResUtil
                        .getStringId(AGPFindActivity.me, "egls_agp_reset_success_password")));
                // Find the column that stores this account, then clear its saved password
                AGPDatabase dbHelper = new AGPDatabase(AGPFindActivity.me);
                // The account is stored encrypted with the configured secret key, so the same
                // encryption of the typed account serves as the lookup key.
                Cursor mCursor = dbHelper.query("user_account", AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.userAccount));
                if (null != mCursor && mCursor.moveToFirst()) {
                    tableName = "user_account";
                }
                // Columns are tried in the order user_account, extra_1, extra_2, and the first
                // with a matching row is the one updated.
                if (null == tableName) {
                    mCursor.close();
                    mCursor = dbHelper.query("extra_1", AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.userAccount));
                    if (null != mCursor && mCursor.moveToFirst()) {
                        tableName = "extra_1";
                    }
                }
                if (null == tableName) {
                    mCursor.close();
                    mCursor = dbHelper.query("extra_2", AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.userAccount));
                    if (null != mCursor && mCursor.moveToFirst()) {
                        tableName = "extra_2";
                    }
                }
                mCursor.close();
                ContentValues contentValues = new ContentValues();
                // Writing an empty string keeps the saved account row while dropping its password.
                contentValues.put("user_password", "");
                dbHelper.update(contentValues, tableName, new String[]{AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), activity.userAccount)});
                dbHelper.close();
                activity.isFindSuccess = true;
            }
            AGPFindActivity.agpProgress.dismiss();
        }
        Toast.makeText(AGPFindActivity.me, NativeManager.getPassportMessage(),
                Toast.LENGTH_SHORT).show();
        // isFindSuccess is only set on a reset result of 0, so failures and code requests leave
        // the screen open.
        if (activity.isFindSuccess) {
            activity.finish();
        }
    }
}
