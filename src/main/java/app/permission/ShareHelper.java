/*
 * Shows a bottom sheet of share targets for the app's store page link. show() builds the window,
 * fetches the clipboard service and wires each target row to onClick. The four share rows call
 * ShareManager with the same link, and the QQ calls pass listeners that ignore every outcome. The
 * copy row puts the link on the clipboard and confirms with a toast. Only the close row dismisses
 * the sheet.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivarex.pose.App;
import com.mivarex.pose.R;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.service.MeizuPermissionHelper;
import app.service.ShareManager;

public class ShareHelper implements View.OnClickListener {
    public Activity activity;

    // 弹出对话框
    // 对话框
    public Dialog dialog;
    /**
     * Set in show() and read only by the copy row's handler.
     */
    public ClipboardManager clip;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置布局
     */
    public void show() {
        dialog = new Dialog(activity, R.style.DialogTheme);
        clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchored at the bottom with a 0.3 dim. The height is the display height minus the status
        // bar height, so the sheet stops just below the status bar.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 设置所在布局的位置
        dialogWindow.setDimAmount(0.3f);
        // 获得window窗口的属性getAttributes()得到WindowManager.LayoutParams，setAttributes()绑定到window
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 窗口高度
        lp.height = activity.getResources().getDisplayMetrics().heightPixels - MeizuPermissionHelper.getStatusBarHeight(activity);
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();// 显示对话框
        view.findViewById(R.id.wx).setOnClickListener(this);
        view.findViewById(R.id.qq).setOnClickListener(this);
        view.findViewById(R.id.friend).setOnClickListener(this);
        view.findViewById(R.id.zone).setOnClickListener(this);
        view.findViewById(R.id.relative).setOnClickListener(this);
        view.findViewById(R.id.app_link).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The friend row calls shareLinkToWeChatSession and the wx row calls
            // shareLinkToWeChatTimeline. Neither one closes the sheet.
            case R.id.friend:
                ShareManager.getInstance().shareLinkToWeChatSession(activity, "https://sj.qq.com/appdetail/com.example.app");
                break;
            case R.id.wx:
                ShareManager.getInstance().shareLinkToWeChatTimeline(activity, "https://sj.qq.com/appdetail/com.example.app");
                break;
            case R.id.zone:
                // The zone row shares the link through shareLinkToQQ. Its listener methods are
                // empty, so errors, completion and cancellation are all ignored.
                ShareManager.getInstance().shareLinkToQQ(activity, new IUiListener() {
                    @Override
                    public void onError(UiError error) {

                    }

                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "https://sj.qq.com/appdetail/com.example.app");
                break;
            case R.id.qq:
                // The qq row calls shareImageToQQ with the same link string and another listener
                // that does nothing.
                ShareManager.getInstance().shareImageToQQ(activity, new IUiListener() {
                    @Override
                    public void onError(UiError error) {

                    }

                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "https://sj.qq.com/appdetail/com.example.app");
                break;
            case R.id.relative:
                dialog.dismiss();
                break;
            case R.id.app_link:
                // Replaces whatever is on the clipboard with the store link, then confirms with a
                // toast while the sheet stays open.
                clip.setText("https://sj.qq.com/appdetail/com.example.app");
                App.Companion.showToast("复制成功");
                break;
        }
    }
}
