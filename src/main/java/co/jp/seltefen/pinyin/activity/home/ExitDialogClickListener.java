/*
 * Handles the confirm choice of the home screen's exit dialog by finishing the activity and then
 * leaving the app. On API levels above ECLAIR_MR1 it opens the launcher home screen and ends the
 * process with System.exit; on older levels it asks ActivityManager to restart the app's package
 * instead.
 */
package co.jp.seltefen.pinyin.activity.home;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    ExitDialogClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
        // sdkVersion is read from the activity; ECLAIR_MR1 itself and anything lower take the
        // restartPackage branch.
        if (activity.sdkVersion > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            System.exit(0);
        } else {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(activity.getPackageName());
        }
    }
}
