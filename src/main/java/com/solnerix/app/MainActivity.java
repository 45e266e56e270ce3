/*
 * Hosts the main tab screen. On creation it registers itself with the app manager's task list and
 * wires click listeners on five tab views. It then adds three fragments under the tags "1", "2"
 * and "3", or reuses them after recreation, and performs a click on the property tab so the first
 * fragment shows. Fragment tabs switch the visible fragment through updateTabShow, driven by the
 * currTab field, while the map, business and logged-out personal center tabs launch other
 * activities. A "newsId" extra is forwarded once to a detail screen, and a "loginOut" extra or a
 * logout result can return the view to the property tab. Back pressed twice within two seconds
 * finishes all activities and ends the process.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.fragment.InformationMainFragment;
import com.midalor.fragment.NearByFragment;
import com.midalor.fragment.PersonalCenterMianFragment;
import com.midalor.util.ActivityStack;
import com.solnerix.business.Business;
import com.solnerix.business.activity.BusinessOrderListActivity;
import com.solnerix.business.been.BusinessUser;

import java.lang.ref.WeakReference;

import util.AppManagers;
import util.LogUtils;
import util.SharedPreferencesUtil;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * When a result arrives with this request code and RESULT_OK, onActivityResult sets currTab to
     * the property tab and redraws.
     */
    public static final int LOGINOUT_REQUESTCODE = 100;
    private LinearLayout propertyTab, personalCenterTab, informationTab,
            businessTab;
    private LinearLayout supermarketTab;
    private AppManagers appManagers;
    private NearByFragment nearByFragment;
    private InformationMainFragment informationMainFragment;
    private PersonalCenterMianFragment personalCenterMianFragment;
    private FragmentManager fragmentManager;
    /**
     * Shared by initFragment and updateTabShow; each assigns a fresh transaction before using it.
     */
    private FragmentTransaction fragmentTransaction;
    private WeakReference<Activity> activityWeakReference;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows it.
     */
    private long exitTime = 0;
    /**
     * Request code for the login screen started by goLogin and checked in onActivityResult.
     */
    private int LOGIN_ID = 125;
    /**
     * View id of the selected tab, compared with clicked view ids; it starts at 0, so the property
     * click in onCreate is not treated as a repeat.
     */
    private int currTab;

    /**
     * Detail id taken from the launching intent and cleared once forwarded.
     */
    private String newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        newsId = getIntent().getStringExtra("newsId");
        appManagers = AppManagers.getAppManager();
        // The same reference is pushed here and removed in onDestroy, so both calls refer to one
        // entry.
        activityWeakReference = new WeakReference<Activity>(this);
        appManagers.pushTask(activityWeakReference);
        initView();
        initFragment();
        // Runs onClick, which sets currTab and shows the first fragment; it must follow initView
        // and initFragment because onClick uses both the views and the fragments.
        propertyTab.performClick();

    }

    private void getData() {
        if (!TextUtils.isEmpty(newsId)) {
            Intent intent = new Intent(this, InformationDetailActivity.class);
            intent.putExtra("newsId", newsId);
            // Cleared before starting, so a later onStart, such as on return from the detail
            // screen, does not open it again.
            newsId = null;
            startActivity(intent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, but getData acts only while newsId is non-empty.
        getData();
    }

    /**
     * 判断从个人中心退出时，返回到主页的情况
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("onResume");
        // onNewIntent stores a re-delivered intent with setIntent, so its flag is read here as
        // well as the launch intent's.
        boolean b = getIntent().getBooleanExtra("loginOut", false);
        LogUtils.e("loginOut:" + b);
        if (b) {
            // Removed so that later resumes do not repeat the check for the same intent.
            getIntent().removeExtra("loginOut");
            // Switches only when the current user has no cusId; if the property tab is already
            // current, onClick ignores the click.
            if (MainApplication.getInstance().getUser_2().getCusId() == null) {
                propertyTab.performClick();
            }
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        nearByFragment = (NearByFragment) fragmentManager.findFragmentByTag("1");
        informationMainFragment = (InformationMainFragment) fragmentManager.findFragmentByTag("2");
        personalCenterMianFragment = (PersonalCenterMianFragment) fragmentManager.findFragmentByTag("3");
        // After recreation the manager already holds all three tagged fragments; returning here
        // avoids adding duplicates and keeps their restored visibility.
        if (nearByFragment != null && informationMainFragment != null
                && personalCenterMianFragment != null) {
            return;
        }
        nearByFragment = new NearByFragment();
        informationMainFragment = new InformationMainFragment();
        personalCenterMianFragment = new PersonalCenterMianFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.main_tab_content, nearByFragment, "1");
        fragmentTransaction.add(R.id.main_tab_content, informationMainFragment,
                "2");
        fragmentTransaction.add(R.id.main_tab_content,
                personalCenterMianFragment, "3");
        // Initial state shows only the first fragment and hides the other two.
        fragmentTransaction.show(nearByFragment);
        fragmentTransaction.hide(informationMainFragment);
        fragmentTransaction.hide(personalCenterMianFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean b = intent.getBooleanExtra("loginOut", false);
        LogUtils.e("onNewIntent  loginOut:" + b);
        // Replacing the activity intent makes onResume read these extras rather than the original
        // launch intent.
        setIntent(intent);
    }

    /**
     * 初始化view
     */
    private void initView() {

        propertyTab = (LinearLayout) super
                .findViewById(R.id.main_tab_property);
        personalCenterTab = (LinearLayout) super
                .findViewById(R.id.main_tab_personalcenter);
        informationTab = (LinearLayout) super
                .findViewById(R.id.main_tab_information);
        businessTab = (LinearLayout) super.findViewById(R.id.main_tab_business);
        supermarketTab = (LinearLayout) findViewById(
                R.id.main_tab_supermarket);

        propertyTab.setOnClickListener(this);
        personalCenterTab.setOnClickListener(this);
        supermarketTab.setOnClickListener(this);
        informationTab.setOnClickListener(this);
        businessTab.setOnClickListener(this);
    }

    /**
     * 设置当前的tab状态
     */
    public void updateTabShow() {

        // The business tab is visible only when the user's identity string equals "STORE"; this is
        // re-evaluated on every redraw.
        if ("STORE".equals(MainApplication.getInstance().getUser_2().getCusIdentity())) {
            businessTab.setVisibility(View.VISIBLE);
        } else {
            businessTab.setVisibility(View.GONE);
        }
        ImageView propertyImage = (ImageView) propertyTab
                .findViewById(R.id.main_property_iv);
        ImageView personalCenterImage = (ImageView) personalCenterTab
                .findViewById(R.id.main_personalcenter_iv);
        ImageView informationImage = (ImageView) informationTab
                .findViewById(R.id.main_information_iv);
        TextView propertyText = (TextView) propertyTab
                .findViewById(R.id.main_property_tv);
        TextView personalCenterText = (TextView) personalCenterTab
                .findViewById(R.id.main_personalcenter_tv);
        TextView informationText = (TextView) informationTab
                .findViewById(R.id.main_information_tv);
        int colorYes = getResources()
                .getColor(R.color.nav_text_color_click);
        int colorNo = getResources().getColor(R.color.nav_text_color_nomel);
        // All three tabs are reset to the normal icon and color first, so that only the selected
        // one is highlighted by the switch below.
        propertyImage.setImageResource(R.drawable.property_tab_nomel);
        personalCenterImage.setImageResource(R.drawable.personal_center_tab_nomel);
        informationImage.setImageResource(R.drawable.information_tab_nomel);
        propertyText.setTextColor(colorNo);
        personalCenterText.setTextColor(colorNo);
        informationText.setTextColor(colorNo);

        Fragment currFragment = null;
        // Only the three fragment tab ids match; any other currTab, such as 0, leaves currFragment
        // null and skips the transaction.
        switch (currTab) {
            case R.id.main_tab_property:
                propertyImage.setImageResource(R.drawable.property_tab_click);
                propertyText.setTextColor(colorYes);
                if (nearByFragment == null) {
                    nearByFragment = new NearByFragment();
                }
                currFragment = nearByFragment;
                break;
            case R.id.main_tab_information:
                informationImage.setImageResource(R.drawable.information_tab_click);
                informationText.setTextColor(colorYes);
                if (informationMainFragment == null) {
                    informationMainFragment = new InformationMainFragment();
                }
                currFragment = informationMainFragment;
                break;
            case R.id.main_tab_personalcenter:
                personalCenterImage.setImageResource(R.drawable.personal_center_tab_click);
                personalCenterText.setTextColor(colorYes);
                if (personalCenterMianFragment == null) {
                    personalCenterMianFragment = new PersonalCenterMianFragment();
                }
                currFragment = personalCenterMianFragment;
                break;
            default:
                break;
        }
        if (currFragment != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            // Chooses by the tag given in initFragment; in each case exactly one fragment is shown
            // and the other two are hidden.
            switch (currFragment.getTag()) {
                case "1":
                    fragmentTransaction.show(nearByFragment);
                    fragmentTransaction.hide(informationMainFragment);
                    fragmentTransaction.hide(personalCenterMianFragment);
                    break;
                case "2":
                    fragmentTransaction.hide(nearByFragment);
                    fragmentTransaction.show(informationMainFragment);
                    fragmentTransaction.hide(personalCenterMianFragment);
                    break;
                case "3":
                    fragmentTransaction.hide(nearByFragment);
                    fragmentTransaction.hide(informationMainFragment);
                    fragmentTransaction.show(personalCenterMianFragment);
                    break;
            }
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the pushTask call made in onCreate.
        appManagers.removeTask(activityWeakReference);
    }

    /**
     * 切换Tab事件
     */
    @Override
    public void onClick(View v) {
        // A click on the already-selected tab does nothing. Supermarket and business clicks never
        // change currTab, so they can be repeated and the highlighted tab stays the same.
        if (currTab != v.getId()) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.main_tab_property:
                    currTab = R.id.main_tab_property;
                    updateTabShow();
                    break;
                case R.id.main_tab_supermarket:
                    intent = new Intent(this, MapActivity.class);
                    startActivity(intent);
                    break;
                case R.id.main_tab_information:
                    currTab = R.id.main_tab_information;
                    updateTabShow();
                    break;
                case R.id.main_tab_business:
                    // Reads the stored "loginToken" value, defaulting to an empty string when none
                    // is saved.
                    String loginToken = (String) SharedPreferencesUtil
                            .getData(this, "loginToken", "");
                    BusinessUser businessUser = new BusinessUser.Builder()
                            .setCusId(MainApplication.getInstance().getUser_2()
                                    .getCusId())
                            .setLoginToken(loginToken).build();
                    // The business module is initialized on every click with a user built from the
                    // current cusId and token, before its order list opens.
                    Business.init(MainApplication.getInstance(),
                            "https://www.service.example", false,
                            businessUser);
                    intent = new Intent(this, BusinessOrderListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.main_tab_personalcenter:
                    // Logged-in users switch directly; otherwise the login screen opens and
                    // currTab keeps its previous value.
                    if (MainApplication.getInstance().getUser_2()
                            .isLogin()) {
                        currTab = R.id.main_tab_personalcenter;
                        updateTabShow();
                    } else {
                        goLogin();
                    }
                    break;
            }
        }
    }

    /**
     * 点击退出应用
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean bool = false;
        if (key == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with exitTime 0, a press at 10000 ms shows the toast and sets exitTime to
            // 10000; a press at 11500 ms is 1500 ms later and exits; a press at 12500 ms would
            // show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityStack.finishAllActivity();
                System.exit(0);
            }
            // The back press is consumed in both branches, so the default back handling never
            // runs.
            bool = true;
        } else {
            bool = super.onKeyDown(key, event);
        }
        return bool;
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, LOGIN_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, currTab still holds the tab that was selected before, so this
        // redraw keeps that tab and refreshes the business tab's visibility.
        if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_ID) {
            LogUtils.e("current id:" + currTab);
            updateTabShow();
        }
        if (requestCode == LOGINOUT_REQUESTCODE
                && resultCode == Activity.RESULT_OK) {
            // Sets the property tab directly instead of clicking it, which bypasses onClick's
            // check against the current tab.
            currTab = R.id.main_tab_property;
            updateTabShow();
        }
    }

}
