/*
 * Enumerates the places where something is consumed, each carrying a yiFan label and a snake-case
 * firebase event name.
 */
package com.ixtafen.cross_stitch.helper

enum class ConsumeLocation(val yiFan: String, val firebase: String) {
    GROUP("解锁分组", "unlock_category"),
    IMPORT("导入", "import_image_use"),
    SHIELD("金币购买道具_盾牌", "shield_purchase"),
    REMOVE_AD("移除广告", "remove_inGame_ads"),
    REVISE("金币购买道具_挑针", "revise_purchase"),
    TURN_TABLE("转盘", "wheel_spin_use"),
    DEFAULT("使用道具", "default_use")
}
