/*
 * Shows a full-screen confirmation for permanently deleting the user's account and sends the
 * delete request once the user confirms. show() builds the dialog and wires its two buttons to
 * onClick. "no" closes the dialog. "yes" opens a second alert, and its positive button calls
 * logoutNow. logoutNow posts the user id asynchronously, and only on a success code clears the
 * local login, closes the dialog and finishes the host activity. The dialog field is created in
 * show() and read by both onClick and the response callback, so show() must run before either.
 */
package app.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.service.AppConfig;

import cn.zhxu.okhttps.OkHttps;

import com.mivarex.pose.App;
import com.mivarex.pose.model.Respon;
import com.mivarex.pose.model.UserBean;
import com.mivarex.pose.ui.activity.BaseActivity;
import com.mivarex.pose.R;
import com.mivarex.pose.ui.activity.MineActivity;

import net.ApiUrls;

/**
 * Dialog that lets the user permanently delete the account.
 */
public class LogoutDialog implements View.OnClickListener {

    public Dialog dialog;
    public BaseActivity activity;

    /**
     * The activity is kept as a BaseActivity. It is used for building views and, after a
     * successful deletion, for finishing the screen.
     */
    public LogoutDialog(MineActivity activity) {
        this.activity = activity;

    }


    /**
     * 设置布局
     */
    public void show() {
        dialog = new Dialog(activity, R.style.DialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        view.findViewById(R.id.no).setOnClickListener(this);
        view.findViewById(R.id.yes).setOnClickListener(this);
        dialogWindow.setGravity(Gravity.CENTER);
        // 设置所在布局的位置
        dialog.setCancelable(true);
        // 获得window窗口的属性getAttributes()得到WindowManager.LayoutParams，setAttributes()绑定到window
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A transparent window background stops the default dialog frame from drawing, so only the
        // inflated layout is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 窗口高度
        lp.height = activity.getResources().getDisplayMetrics().heightPixels;
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();// 显示对话框

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.no:
                dialog.dismiss();
                break;
            case R.id.yes:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("确定永久注销账号");
                // Cancelling the confirmation also closes the outer dialog, because this dismisses
                // LogoutDialog.this.dialog. The alert itself closes on any of its buttons.
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogoutDialog.this.dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        // The outer dialog stays open while this runs. It is dismissed, and the
                        // activity finished, only on success.
                        logoutNow();
                    }
                });
                builder.show();
                break;
        }

    }

    /**
     * 注销
     */
    public final void logoutNow() {
        // Posts the current user id as the body parameter. The response and exception callbacks
        // below run when the request finishes, not inside this call.
        OkHttps.async(ApiUrls.CANCEL_ACCOUNT)
                .setBodyPara(AppConfig.INSTANCE.getUserId())
                // 可设置监听器接收异步返回结果
                .setOnResponse(result -> {
                    try {
                        Respon respon = result.getBody().toBean(Respon.class);
                        // Only a parsed code of 200 counts as deleted. The stored login is cleared
                        // before the dialog closes and the activity finishes. Any other code
                        // leaves the dialog open and shows a failure toast.
                        if (respon.getCode() == 200) {
                            // 处理返回值
                            UserBean.logOut();
                            dialog.dismiss();
                            activity.finish();
                            App.Companion.showToast("账号注销成功！！");
                        } else {
                            App.Companion.showToast("注销失败");
                        }
                    } catch (Exception e) {
                        // A body that cannot be parsed into Respon ends up here, so the user sees
                        // the exception's message instead of the failure toast.
                        App.Companion.showToast(e.getMessage());
                    }

                })
                .setOnException(e -> {
                    // 处理异常
                    App.Companion.showToast(e.getMessage());
                })
                .post();
    }


}
