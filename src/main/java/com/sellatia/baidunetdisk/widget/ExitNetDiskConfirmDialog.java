package com.sellatia.baidunetdisk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sellatia.baidunetdisk.BaiduNetDiskManager;
import com.sellatia.baidunetdisk.R;

/**
 * Asks whether to log out of the Baidu net disk; confirming calls BaiduNetDiskManager.exitLogin,
 * whose "exit_login" event updates the screens.
 */
public class ExitNetDiskConfirmDialog extends Dialog {

    public ExitNetDiskConfirmDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_net_disk_confirm);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            BaiduNetDiskManager.getInstance().exitLogin();
        });
    }
}
