/*
 * Reports fixed game milestones to TikTok through the TikTok Business SDK, one static method per
 * standard event name, with no parameters attached.
 */
package com.example.indofunsdk.config;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;

public class SdkTiktokEventUtil {
    /**
     * Sends the level-achieved event; nothing here records which level was reached.
     */
    public static void ttAchieveLevel(){
        TikTokBusinessSdk.trackTTEvent(EventName.ACHIEVE_LEVEL);
    }

    /**
     *完成游戏新手教程
     */
    public static void ttCompleteTutorial(){
        TikTokBusinessSdk.trackTTEvent(EventName.COMPLETE_TUTORIAL);
    }
    /**
     *登录游戏
     */
    public static void ttLogin(){
        TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
    }
    /**
     *注册游戏
     */
    public static void ttRegistration(){
        TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION);
    }
}
