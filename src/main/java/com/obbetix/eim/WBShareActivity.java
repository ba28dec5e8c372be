package com.obbetix.eim;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * Description: 该Activity只是单纯的一个中介类
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
