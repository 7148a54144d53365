/*
 * Enumerates the places where something is gained, each pairing a yiFan label with a snake-case
 * firebase name, including one TEST entry.
 */
package com.ixtafen.cross_stitch.helper

enum class GainLocation(val yiFan: String, val firebase: String) {
    REAL_NAME_AUTH_REWARD("实名认证奖励", "real_name_auth_reward"),
    FINISH_GET("完成奖励", "finish_bonus"),
    VIDEO_GET("游戏页看广告", "inGame_adBonus"),
    REDEEM("兑换码", "redeem_obtain"),
    DAILY_SIGN("签到", "checkIn_obtain"),
    TURN_TABLE("转盘", "wheel_obtain"),
    COINS("金币购买道具", "by_coins_purchase"),
    AD("广告置换道具", "by_watch_ad"),
    TEST("测试数据", "test_data")
}
