/*
 * Shares a visitor's temporary pass code by SMS. When a SIM is present, it opens the device's
 * message composer with a text built from the house and password records; otherwise it only shows
 * a toast asking the user to check the SIM card.
 */
package com.midalor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.midalor.entity.HousesInfo;
import com.midalor.entity.TempPwdResponse;

/**
 * @des ShareSMSUtil
 */
public class ShareSMSUtil {
    public static void sendSMS(Context context, HousesInfo.HouseInfo houseInfo, TempPwdResponse.TempPwdInfo tempPwdInfo) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the absent state blocks sending, so any other SIM state, such as locked, falls
        // through to the composer.
        if ((tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)) {
            Toast.makeText(context, "请确认sim卡是否插入或者sim卡暂时不可用！", Toast.LENGTH_SHORT).show();
        } else {
            String msgBody = "我小区是：" + houseInfo.getCommunityName() + ",房间号：" + houseInfo.getNodeFullVal()
                    + ",您的通行密码是："+tempPwdInfo.getVisitorPwd()+",请在" + tempPwdInfo.getLoseEfficacyDate() + "前使用";
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
            // 短信内容
            mIntent.putExtra("sms_body", msgBody);
            // 短信输入格式
            mIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(mIntent);

        }
    }
}
