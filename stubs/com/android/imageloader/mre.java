// Stand-in for the app-wall ad SDK's lost receiver body (MainReceiver): installs a finished download,
// notes an installed package, and shows the scheduled popup ad.
package com.android.imageloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.mis.task.AdPopupTask;

final class mre
{
    static final String ACTION_SHOW_CS = "ShowCsAd";

    void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("ShowInstallReceiver".equals(action))
        {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.parse("file://" + intent.getStringExtra("pathUrl")),
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
        else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && intent.getData() != null)
        {
            String packageName = intent.getData().getSchemeSpecificPart();
            AdConfig.installedPackages.add(packageName);
            // an open wall drops the installed app's ads when it comes back (MainActivity.onRestart)
            MainActivity.pendingRemoveIds.add(packageName);
        }
        else if (ACTION_SHOW_CS.equals(action))
        {
            new AdPopupTask(context).execute(new Void[0]);
        }
    }
}
