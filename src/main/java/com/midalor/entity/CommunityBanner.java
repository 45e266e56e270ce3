package com.midalor.entity;

import java.io.Serializable;

/**
 * 小区的一张横幅图，放在 Data.banner 里。Data 是 Serializable，所以这里也是。
 */
public class CommunityBanner implements Serializable {
}
