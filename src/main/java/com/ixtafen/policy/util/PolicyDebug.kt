/*
 * Provides debug overrides for the policy module: birth time, skipping identity verification and
 * local-time use, each read from an in-app debugger item or, failing that, from an Android system
 * property read once at startup. Object initialization first reads the system-property defaults,
 * then the init block builds the debugger items seeded with those defaults and registers them
 * under one group. The lateinit items are assigned only inside init, and the getters read them, so
 * the getters depend on init having finished.
 */
package com.ixtafen.policy.util

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.event.R
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.DebuggerUtils
import com.ixtafen.debugger.items.BooleanValueItem
import com.ixtafen.debugger.items.ItemGroup
import com.ixtafen.debugger.items.ValueItem
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.debugger.PolicyDebuggerItem
import com.ixtafen.policy.log.AnalyticsLogger
import java.util.Calendar

/**
 * Kotlin runs the property initializers and the init block in declaration order, so the three
 * property-based defaults exist before init passes them to the items.
 */
object PolicyDebug {

    private val debugEnabled = true

    lateinit var ageDebugger: ValueItem<Int>

    /**
     * Turns an age in the property into a birth time in epoch millis: "30" gives the current time
     * minus 30 years; an unset or non-numeric property leaves this null.
     */
    private val ageBirthTimeDefault = getSystemPropertyInt("debug.ewpolicy.age")?.let {
        Calendar.getInstance().apply {
            add(Calendar.YEAR, -it)
        }.time.time
    }

    /**
     * A positive debugger age wins: 25 gives now minus 25 years, computed on each read. A value of
     * 0 or the initial -1 falls back to the property-based default, which may be null.
     */
    val birthTimeMillis: Long?
        get() {
            return if (debugEnabled && ageDebugger.value > 0) {
                Calendar.getInstance().apply {
                    add(Calendar.YEAR, -ageDebugger.value)
                }.time.time
            } else ageBirthTimeDefault
        }


    /**
     * Reads android.os.SystemProperties through reflection. An empty value returns null, and any
     * failure, including a NumberFormatException from text such as "abc", is printed and also
     * gives null.
     */
    fun getSystemPropertyInt(key: String): Int? {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            val value = get.invoke(null, key).toString()
            if (value.isNotEmpty()) {
                return value.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    private val skipAuthDefault = getSystemPropertyBoolean("debug.ewpolicy.skipAuth")
    lateinit var skipAuthDebugger: BooleanValueItem

    /**
     * The debugger switch starts from skipAuthDefault, so before the user changes it, the result
     * matches the system property.
     */
    fun isSkipAuth() = if (debugEnabled) {
        skipAuthDebugger.value
    } else {
        skipAuthDefault
    }

    /**
     * Case-insensitive "true" or exactly "1" counts as true; "yes", an empty value or any
     * reflection failure gives false.
     */
    fun getSystemPropertyBoolean(key: String): Boolean {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            val value = get.invoke(null, key).toString()
            "true".equals(value, true) || "1" == value
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    private val localTimeDefault = getSystemPropertyBoolean("debug.ewpolicy.localTime")
    lateinit var useLocalTimeDebugger: BooleanValueItem

    /**
     * Like isSkipAuth, the debugger switch is seeded from localTimeDefault, so it only diverges
     * once the user toggles it.
     */
    val isUseLocalTime: Boolean
        get() {
            return if (debugEnabled) {
                useLocalTimeDebugger.value
            } else localTimeDefault
        }


    /**
     * Registers the group under the "app_policy" key before the items are added to it.
     */
    init {
        val privacyGroup = ItemGroup("隐私/实名组件")
        DebuggerRegistry.addGroup("app_policy", privacyGroup)

        useLocalTimeDebugger = BooleanValueItem("允许修改本地时间", localTimeDefault, "policy_localTime", {
            AlertDialog.Builder(it.context)
                .setMessage("开启后，可修改本地时间，进行签到，获取体力，提前更新素材等")
                .show()
        })

        skipAuthDebugger = BooleanValueItem("允许跳过实名认证", skipAuthDefault, "policy_skipAuth", {
            AlertDialog.Builder(it.context)
                .setMessage("开启后，可以关闭实名认证窗口，不强制认证")
                .show()
        })

        // Starts at -1, which birthTimeMillis treats as no override. The lambdas inside refer to
        // ageDebugger itself, which works because they run only on click or bind, after this
        // assignment completes.
        ageDebugger =
            object : ValueItem<Int>("修改用户年龄", -1, { it.toInt() }, "policy_age", {
                // A value of 0 or below means no age is known yet, so the info dialog shows the
                // "not verified" message.
                if (ageDebugger.value <= 0) {
                    //未实名认证
                    AlertDialog.Builder(it.context)
                        .setMessage("未认证身份信息")
                        .show()
                } else {
                    AlertDialog.Builder(it.context)
                        .setMessage("修改用户当前年龄")
                        .show()
                }
            }) {
                // Before drawing, fills an unset age from the SDK's stored age when the saved auth
                // mode's code is above SkippedAuth's. Once it holds a positive age, later binds
                // keep it instead of refreshing it.
                override fun bindView(view: View) {
                    if (ageDebugger.value <= 0) {
                        if (EwPolicySDK.loadAuthMode(view.context).code > EwPolicySDK.AuthMode.SkippedAuth.code) {
                            ageDebugger.value = EwPolicySDK.getUserAge(view.context)
                        }
                    }
                    // Runs after the value is filled in, so the view shows the updated age.
                    super.bindView(view)
                }
            }


        // This status row only reads state on bind, so it shows whether the policy was agreed at
        // the moment the view was bound.
        privacyGroup.add(
            PolicyDebuggerItem(
                bindView = { view ->
                    val context = view.context
                    val policyAgreed = EwPolicySDK.checkPolicyState(context)
                    view.findViewById<TextView>(R.id.content).text = "隐私条款"
                    view.findViewById<TextView>(R.id.value).text =
                        if (policyAgreed) "已同意" else "暂未同意"
                }
            )
        )

        // Displays the saved auth mode; clicking opens the real-name dialog right away, using the
        // app id from AuthApiClient.
        privacyGroup.add(
            PolicyDebuggerItem(
                bindView = { view ->
                    val context = view.context
                    val authMode = EwPolicySDK.loadAuthMode(context)
                    view.findViewById<TextView>(R.id.content).text = "实名认证(点击调用)"
                    view.findViewById<TextView>(R.id.value).text = when (authMode) {
                        EwPolicySDK.AuthMode.UnAuth -> "未认证"
                        EwPolicySDK.AuthMode.SkippedAuth -> "已跳过认证"
                        EwPolicySDK.AuthMode.LocalIDCardNoAuth -> "身份证简单校验"
                        EwPolicySDK.AuthMode.ServiceAutoPassAuth -> "服务器假验证"
                        EwPolicySDK.AuthMode.DatabaseCompareAuth -> "数据库对比验证"
                        EwPolicySDK.AuthMode.RealAuth -> "已联网实名验证"
                    }
                },
                onItemClick = { ctx ->
                    val builder = EwPolicySDK.newRealNameAuthBuilder(ctx)
                    val appId = AuthApiClient.getAppId(ctx)
                    builder
                        .withAppId(appId ?: "YOUR_APP_ID")
                        .createDialogNow()
                        .show()
                })
        )

        // Read-only row showing the result of shouldSkipPolicy each time it binds.
        privacyGroup.add(
            PolicyDebuggerItem(
                bindView = { view ->
                    view.findViewById<TextView>(R.id.content).text = "处于可游戏时间(仅国内)"
                    view.findViewById<TextView>(R.id.value).text =
                        if (EwPolicySDK.shouldSkipPolicy(view.context)) "是" else "否"
                }
            )
        )

        // Starts from the logger's current flag; selecting a value writes it to
        // AnalyticsLogger.isLog and returns it unchanged.
        privacyGroup.add(
            BooleanValueItem(
                "实名认证日志开关", AnalyticsLogger.isLog,
                onInfo = {
                    val msg = StringBuilder().apply {
                        appendLine("通过此日志可排查失败原因")
                        appendLine("过滤规则--${"tag:EwAnalyticsLog-Policy"}")
                        appendLine("或者输入${"adb shell setprop debug.ewpolicy.log true"}")
                    }
                    AlertDialog.Builder(it.context)
                        .setTitle("实名认证日志开关")
                        .setMessage(msg.toString())
                        .setPositiveButton("复制tag") { _, _ ->
                            DebuggerUtils.copyToClipboard(
                                it.context,
                                "tag:EwAnalyticsLog-Policy"
                            )
                        }
                        .setNegativeButton("复制adb") { _, _ ->
                            DebuggerUtils.copyToClipboard(
                                it.context,
                                "adb shell setprop debug.ewpolicy.log true"
                            )
                        }
                        .show()
                },
                onValueSelected = { _, value, _ ->
                    AnalyticsLogger.isLog = value
                    value
                }
            )
        )

        // The three override items are added after the status rows, reusing the instances that the
        // getters above read.
        privacyGroup.add(useLocalTimeDebugger)
        privacyGroup.add(skipAuthDebugger)
        privacyGroup.add(ageDebugger)

    }
}
