package com.midalor.util;

/**
 * @des 二维码相关操作
 */
public class QRCodeUtils {
}
