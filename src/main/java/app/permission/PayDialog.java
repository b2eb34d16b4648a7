/*
 * Shows a bottom sheet where the user picks a membership plan and payment method, then hands the
 * choice to UpdateAndPayManager.pay. show() builds the window, looks up its views, wires the fixed
 * buttons to onClick and requests the "price" config. The success callback fills priceOptions with
 * one checkbox per plan sorted by id, and the failure callback fills it from the built-in titles.
 * The fields price and priceTime hold the current selection; the option checkboxes update them and
 * the buy button reads them. Two checkboxes act as an exclusive pair for the payment method, and
 * their state is passed to pay as a boolean.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.service.AppConfig;
import app.service.MeizuPermissionHelper;
import app.service.UpdateAndPayManager;

import com.google.gson.Gson;
import com.mivarex.pose.model.PriceBean;
import com.mivarex.pose.model.Version;
import com.mivarex.pose.R;
import com.mivarex.pose.ui.view.WordWrapView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.HttpCallback;

import web.BrowserLauncher;

/**
 * PayDialog: Subscription/payment dialog.
 * Displays price options and handles pay action via UpdateAndPayManager.
 */
public class PayDialog implements View.OnClickListener {
    public Activity activity;
    // 弹出对话框
    // 对话框
    public Dialog dialog;
    public WordWrapView priceOptions;
    public TextView payButton;
    public TextView titleView;
    public TextView descriptionView;
    /**
     * Labels for the fallback options used when the price config cannot be fetched. They are
     * paired index by index with the checked array in notifyFailure.
     */
    public String[] titles = new String[]{"1个月", "3个月", "年费会员", "终生会员"};
    public CheckBox agreeCheckBox;
    public CheckBox disagreeCheckBox;
    /**
     * The amount is held in hundredths of the displayed unit. The button divides it by 100.0, so
     * 9800 shows as 98.0.
     */
    public int price = 9800;
    public List<PriceBean.PricesBean> prices;
    /**
     * The time value of the selected plan, passed to pay and stored through setTime1. It stays -1
     * until a plan from the fetched list is selected.
     */
    public long priceTime = -1L;

    public PayDialog(Activity activity) {
        this.activity = activity;

    }

    /**
     * 设置布局
     */
    public void show() {
        dialog = new Dialog(activity, R.style.DialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_pay, null);
        prepare();
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // The sheet is anchored to the bottom with a 0.3 dim behind it. Its height is the display
        // height minus the status bar height, so it stops just below the status bar.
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
        // These views are looked up before fetchVersion starts because both callbacks write to
        // titleView, payButton and priceOptions.
        titleView = view.findViewById(R.id.title1);
        descriptionView = view.findViewById(R.id.vip1);
        priceOptions = view.findViewById(R.id.wordwrap);
        payButton = view.findViewById(R.id.buy);
        agreeCheckBox = view.findViewById(R.id.icon_ai);
        disagreeCheckBox = view.findViewById(R.id.icon_wx);
        view.findViewById(R.id.aiplay).setOnClickListener(this);
        view.findViewById(R.id.wxpay).setOnClickListener(this);
        view.findViewById(R.id.buy).setOnClickListener(this);
        view.findViewById(R.id.relative).setOnClickListener(this);
        view.findViewById(R.id.vip).setOnClickListener(this);
        view.findViewById(R.id.vipText).setOnClickListener(this);


        // On success the returned Version carries the price list as JSON in its data. On failure
        // the four fallback options are built instead.
        UpdateAndPayManager.getInstance().fetchVersion("price", new HttpCallback() {
            @Override
            public void notifyFailure(Exception e) {
                super.notifyFailure(e);
                // Only the first fallback option starts checked, matching price 9800 set just
                // below.
                boolean[] checked = new boolean[]{true, false, false, false};

                price = 9800;
                payButton.setText("确认支付" + (double) price / 100 + "元");
                priceTime = -1;
                for (int i = 0; i < titles.length; i++) {
                    CheckBox checkBox = new CheckBox(activity);

                    checkBox.setText(titles[i]);
                    checkBox.setChecked(checked[i]);
                    checkBox.setPadding(0, 40, 30, 40);
                    checkBox.setTextColor(Color.BLACK);
                    checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    int finalI = i;
                    // In the fallback list, tapping an option only moves the check mark and
                    // redraws the same text. price stays 9800 and priceTime stays -1 whichever
                    // option is chosen.
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The cast assumes every child of priceOptions is one of these
                            // CheckBoxes. Together the two steps make the options behave like a
                            // single-choice group.
                            for (int j = 0; j < priceOptions.getChildCount(); j++) {
                                CheckBox checkBox1 = (CheckBox) priceOptions.getChildAt(j);
                                checkBox1.setChecked(false);
                            }
                            CheckBox checkBox1 = (CheckBox) priceOptions.getChildAt(finalI);
                            checkBox1.setChecked(true);
                            payButton.setText("确认支付" + (double) price / 100 + "元");

                        }

                    });
                    priceOptions.addView(checkBox);
                }
            }

            @Override
            public void notifySuccess(Object object) {
                super.notifySuccess(object);
                Version version = (Version) object;
                // The data string is parsed with Gson into PriceBean, and its list becomes the
                // prices field that the option listeners index into.
                PriceBean bean = new com.google.gson.Gson().fromJson(version.getData(), PriceBean.class);
                prices = bean.getPrices();
                // Sorting ascending by id fixes the display order and makes the lowest id the
                // default. For example, ids 3, 1, 2 are shown as 1, 2, 3 with id 1 preselected.
                Collections.sort(prices, new java.util.Comparator<PriceBean.PricesBean>() {
                    @Override
                    public int compare(PriceBean.PricesBean o1, PriceBean.PricesBean o2) {
                        if (o1.getId() > o2.getId()) {
                            return 1;
                        } else if (o1.getId() == o2.getId()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                // The first plan sets the title, price and time. An empty price list makes get(0)
                // throw here before any option is added.
                titleView.setText(prices.get(0).getTitle2());
                price = prices.get(0).getPrice();
                priceTime = prices.get(0).getTime();
                payButton.setText("确认支付" + (double) price / 100 + "元");

                // Children are added in list order, so child index i and prices.get(i) always
                // describe the same plan. The listeners rely on this when they use finalI for
                // both.
                for (int i = 0; i < prices.size(); i++) {
                    CheckBox checkBox = new CheckBox(activity);
                    checkBox.setText(prices.get(i).getTitle());
                    if (i == 0) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    checkBox.setPadding(0, 40, 30, 40);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.price_text));

                    checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    int finalI = i;
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            for (int j = 0; j < priceOptions.getChildCount(); j++) {
                                CheckBox checkBox1 = (CheckBox) priceOptions.getChildAt(j);
                                checkBox1.setChecked(false);
                            }
                            CheckBox checkBox1 = (CheckBox) priceOptions.getChildAt(finalI);
                            checkBox1.setChecked(true);
                            // Selecting a fetched plan copies its price and time into the fields
                            // that the buy button sends. Picking the second of plans priced 9800
                            // and 19800 makes the button show 198.0.
                            price = prices.get(finalI).getPrice();
                            priceTime = prices.get(finalI).getTime();
                            payButton.setText("确认支付" + (double) price / 100 + "元");
                        }
                    });
                    priceOptions.addView(checkBox);
                }
            }
        });
    }

    public final void prepare() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The wxpay and aiplay rows set the two checkboxes to opposite states, so after either
            // tap exactly one payment method is checked.
            case R.id.wxpay:
                agreeCheckBox.setChecked(false);
                disagreeCheckBox.setChecked(true);
                break;
            case R.id.aiplay:
                agreeCheckBox.setChecked(true);
                disagreeCheckBox.setChecked(false);
                break;
            case R.id.relative:
                dialog.dismiss();
                break;
            case R.id.buy:
                //支付
                AppConfig.INSTANCE.setTime1(priceTime);
                UpdateAndPayManager.getInstance().pay(activity, disagreeCheckBox.isChecked(), price, priceTime);
                dialog.dismiss();
                break;
            case R.id.vip:
            case R.id.vipText:
               BrowserLauncher.openUrl(activity,"https://vendor.example/app/vip.html");
                break;

        }
    }

    /**
     * dialog is only assigned in show(), so this must not be called before show().
     */
    public void dismissDialog() {
        dialog.dismiss();
    }
}
