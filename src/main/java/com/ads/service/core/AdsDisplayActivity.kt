/*
 * Shows a debug screen built from DebuggerRegistry groups in a vertical RecyclerView. onCreate
 * inflates the layout, wires pull-to-refresh and calls DebuggerRegistry.verifyIntent. It then adds
 * app details to the appInfo group and attaches a DebuggerAdapter. The registry's dirty flag links
 * registry and screen: onRefresh always reloads the list and clears the flag, while onRestart
 * reloads only when the flag is set.
 */
package com.ads.service.core

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.ixtafen.debugger.DebuggerRegistry
import com.ixtafen.debugger.R
import com.ixtafen.debugger.items.TextItem
import com.ixtafen.debugger.recycler.DebuggerAdapter

/**
 * 调试界面：展示调试配置列表及应用信息
 * 
 * 该Activity提供以下功能：
 * - 显示应用信息（包名、版本号等）
 * - 清除所有调试配置的按钮
 * 
 * 界面支持下拉刷新，并在调试状态变更后回到界面时刷新列表。
 */
class AdsDisplayActivity : AppCompatActivity() , OnRefreshListener {

    /**
     * Both lateinit fields are set in onCreate and then read in onRefresh and onRestart, so those
     * callbacks rely on onCreate having run.
     */
    private lateinit var refreshLayout:SwipeRefreshLayout
    private lateinit var adapter : DebuggerAdapter
    /**
     * 填充应用信息组件
     * 
     * 向"appInfo"分组添加：
     * - 应用包名
     * - 版本名称
     * - 版本号（根据Android版本使用不同API）
     * - 清除所有调试配置的按钮
     */
    private fun populateDebugInfo() {
        val packageManager: PackageManager = packageManager
        val packageName: String = packageName
        val applicationInfo: ApplicationInfo = applicationInfo

        // While the registry is locked, the title, icon and app rows stay untouched.
        if (!DebuggerRegistry.isUnlocked) return
        supportActionBar?.setTitle(packageManager.getApplicationLabel(applicationInfo).toString() + "——调试")
        supportActionBar?.setIcon(packageManager.getApplicationIcon(applicationInfo))

        val component = DebuggerRegistry.getGroup("appInfo") ?: return
        // An existing 包名 item means the rows were already added, so repeated calls don't insert
        // them twice.
        if (DebuggerRegistry.hasItem("包名")) {
            return
        }
        // Fixed positions 0 to 2 keep package name, version name and version code at the top of
        // the group, ahead of its existing items.
        component.add(0, TextItem("包名", packageName))
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        component.add(1, TextItem("版本名称", packageInfo.versionName))
        // API 28 added longVersionCode; older releases only have the int versionCode.
        if (Build.VERSION.SDK_INT < 28) {
            @Suppress("DEPRECATION")
            component.add(2, TextItem("版本号", packageInfo.versionCode.toString()))
        } else {
            component.add(2, TextItem("版本号", packageInfo.longVersionCode.toString()))
        }
        // Added last in the group; the click receives a Context that shows the toast telling the
        // user the clearing takes effect after a restart.
        component.add(TextItem("清除所有调试配置") {
            DebuggerRegistry.clearAll()
            Toast.makeText(it,"重启后生效",Toast.LENGTH_SHORT).show()
        })
    }
    /**
     * Activity创建回调
     * 
     * 初始化界面组件并设置下拉监听，随后填充调试信息并初始化列表。
     *
     * @param savedInstanceState 保存的实例状态Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_display)
        refreshLayout = findViewById(R.id.refresh)
        refreshLayout.setOnRefreshListener(this)
        DebuggerRegistry.verifyIntent(this)
        populateDebugInfo()
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        adapter = DebuggerAdapter(this)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@AdsDisplayActivity, RecyclerView.VERTICAL, false)
            adapter = this@AdsDisplayActivity.adapter
        }
    }

    override fun onRefresh() {
        adapter.notifyDataSetChanged()
        DebuggerRegistry.setDirty(false)
        refreshLayout.isRefreshing = false
    }

    override fun onRestart() {
        super.onRestart()
        if (DebuggerRegistry.isDirty) {
            adapter.notifyDataSetChanged()
            DebuggerRegistry.setDirty(false)
        }
    }

 }
