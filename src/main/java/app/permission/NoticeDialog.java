/*
 * Shows the agreement and privacy notice until the user accepts it, and records the acceptance in
 * AppConfig. showIfNeeded returns at once when the stored flag is already set. Otherwise it builds
 * a full-screen dialog that cannot be cancelled, so only the button handlers in onClick can close
 * it. Accepting requires the checkbox, then stores the flag, asks for missing permissions and
 * initialises the SDKs. Declining closes the dialog and, on the splash screen, leaves the app. A
 * dismiss listener clears the dialog field, so dismiss() does nothing when no dialog is showing.
 */
package app.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import app.service.AppConfig;

import com.mivarex.pose.App;
import com.mivarex.pose.ui.activity.BaseActivity;
import com.mivarex.pose.ui.activity.SplashActivity;
import com.mivarex.pose.R;

import web.BrowserLauncher;

/**
 * User agreement and privacy policy dialog, shown until the user has agreed.
 */
public class NoticeDialog implements View.OnClickListener {
    public Dialog dialog;
    public BaseActivity activity;
    /**
     * Assigned in showIfNeeded from the inflated layout. The "yes" handler reads it to decide
     * whether the user actually ticked the agreement.
     */
    public CheckBox agreeCheckBox;

    public NoticeDialog(BaseActivity activity) {
        this.activity = activity;

    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 设置布局
     *
     * @return {@code true}如果用户已让步.
     */
    public boolean showIfNeeded() {
        // Once the user has agreed, no dialog is built and true is returned.
        if (AppConfig.INSTANCE.getUserAgreement()) {
            return AppConfig.INSTANCE.getUserAgreement();
        }
        dialog = new Dialog(activity, R.style.DialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notice, null);
        dialog.setContentView(view);

        agreeCheckBox = view.findViewById(R.id.checkbox);
        Window dialogWindow = dialog.getWindow();

        // Centred on screen. With setCancelable(false) below, the back key and outside touches
        // cannot close it, so the user has to pick a button.
        dialogWindow.setGravity(Gravity.CENTER);
        // 设置所在布局的位置
        dialog.setCancelable(false);
        // 获得window窗口的属性getAttributes()得到WindowManager.LayoutParams，setAttributes()绑定到window
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The transparent background plus display-sized width and height let the layout cover the
        // whole screen without the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 窗口高度
        lp.height = activity.getResources().getDisplayMetrics().heightPixels;
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();// 显示对话框
        view.findViewById(R.id.no).setOnClickListener(this);
        view.findViewById(R.id.yes).setOnClickListener(this);
        view.findViewById(R.id.user).setOnClickListener(this);
        view.findViewById(R.id.owen).setOnClickListener(this);
        // Clearing the field on every dismissal keeps dismiss() a no-op afterwards, whichever
        // handler closed the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NoticeDialog.this.dialog = null;
            }
        });
        // Dialog.show() does not wait for the user, so this reads the flag before any click. A
        // freshly shown dialog therefore returns false, and the outcome arrives later through the
        // "yes" handler.
        return AppConfig.INSTANCE.getUserAgreement();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Declining dismisses the dialog. On SplashActivity it also calls
            // moves the task to the back and finishes the activity.
            case R.id.no:
                App.Companion.showToast("同意服务协议和隐私政策方可正常使用！");
                dialog.dismiss();
                // This compares the exact class, so a subclass of SplashActivity only gets the
                // dismissal and toast, not the move to back and finish.
                if (activity.getClass().equals(SplashActivity.class)) {
                    BrowserLauncher.moveTaskToBack(activity);
                    activity.finish();
                }
                break;
            case R.id.owen:
                // The app_name string is compared with a fixed label to choose between two policy
                // pages. The "user" case below picks its agreement page the same way.
                if(activity.getResources().getString(R.string.app_name).equals("拍照姿势")){
                    BrowserLauncher.openUrl(activity,"https://vendor.example/app/privacy.html");
                }else{
                    BrowserLauncher.openUrl(activity,"https://vendor.example/app/privacy1.html");
                }

                break;
            case R.id.user:
                if(activity.getResources().getString(R.string.app_name).equals("拍照姿势")){
                    BrowserLauncher.openUrl(activity,"https://vendor.example/app/user.html");
                }else{
                    BrowserLauncher.openUrl(activity,"https://vendor.example/app/user1.html");
                }
                break;
            case R.id.yes:
                // The flag is persisted before permissions are requested and the SDKs are
                // initialised. Without the box ticked, the dialog stays open with a reminder
                // toast.
                if (agreeCheckBox.isChecked()) {
                    AppConfig.INSTANCE.setUserAgreement(true);
                    activity.requestMissingPermissions();
                    App.Companion.getInstance().initSdks();
                    dialog.dismiss();

                } else {
                    App.Companion.showToast("请点击我已经阅读用户协议、隐私政策");
                }
                break;
        }
    }

}
