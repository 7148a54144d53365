/*
 * Holds the debug panel switches for fillAll, createWhole and VIP. It registers them once under
 * stitch_info, next to a long-press item that grants coins. Because its initialiser reads
 * App.instance, the object must load only after App.onCreate has run in the main process.
 */
package com.ixtafen.cross_stitch

import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.items.BooleanValueItem
import com.ixtafen.debugger.items.ItemGroup
import com.ixtafen.debugger.items.TextItem
import com.ixtafen.util.SettingsReader
import com.ixtafen.util.VersionInfo

object DebugSettings {
    private val vipOption = BooleanValueItem("vip", false, "stitch_vip")
    private val fillAllOption: BooleanValueItem = BooleanValueItem(
        "自动填满",
        SettingsReader.getBoolean(App.instance, "gproperty.stitch.fillall"),
        "stitch_fillAll"
    )
    private val createWholeOption: BooleanValueItem = BooleanValueItem(
        "保存大图",
        SettingsReader.getBoolean(App.instance, "gproperty.stitch.createwhole"),
        "stitch_createWhole"
        )
    val isCreateWhole: Boolean
        get() { return createWholeOption.value }
    val isFillAll: Boolean
        get() { return fillAllOption.value }
    var isDebugMode: Boolean
        private set
    init{
        // Skips registration when the group already exists, so the panel never shows these items
        // twice.
        if(DebuggerRegistry.getGroup("stitch_info") == null){
            DebuggerRegistry.addGroup("stitch_info", ItemGroup("十字绣相关").apply {
                add(TextItem("点击添加金币", onItemLongClick = CoinRewardAction))
                add(fillAllOption)
                add(createWholeOption)
                add(getVipSwitch())
            })
        }
        // Read once here, so later changes to VersionInfo.debugEnabled do not show up.
        isDebugMode = VersionInfo.debugEnabled
    }
    fun getVipSwitch():BooleanValueItem{
        return vipOption;
    }
}
