/*
 * Holds the string names used as local storage keys and builds the local image cache directory
 * path. The fields are public static but not final, so any code can reassign them at runtime.
 */
package Config;

import android.content.Context;

import java.io.File;

import util.FileUtil;

public class BasePathConstants {
    /**
     * 存SharedPreferences名字
     */
    public static String USER_INFO_SP_PATH = "user_info";

    /**
     * 是否同意绑定小区声明
      */
    public static String BANDING_NOTICE_STATUS = "banding_notice_stauts";

    /**
     * 商品列表带分页
     */
    public static String GOODS_LIST = "goods_list";

    /**
     * AppId 存放SharedPreferences的key
     */
    public static String APP_ID = "app_id";

    /**
     * 绑定房子信息 key
     */
    public static String BIND_HOUSE_LIST = "bind_house_list";

    /**
     * 第一次启动app的标识
      */
    public static String FIRST_BOOT = "first_boot";

    /**
     * 蓝牙名称
     */
    public static String DOOR_BLUES = "blue_list";

    /**
     * Appends the folders "midaLor" and "imageCache" and a trailing separator to
     * FileUtil.getPath(context). For example, a root of "/data/x" with a '/' separator gives
     * "/data/x/midaLor/imageCache/". The directory is not created here.
     */
    public static String getImagePath(Context context) {
        String mImagePath = FileUtil.getPath(context) + File.separator + "midaLor" + File.separator + "imageCache" + File.separator;
        return mImagePath;
    }
}
