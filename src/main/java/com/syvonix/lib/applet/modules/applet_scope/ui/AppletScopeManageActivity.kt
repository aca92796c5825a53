/*
 * Lists the applets the client has used and lets the user turn each applet's scopes on or off.
 * onCreate sets the title and empty hint, then hands the used-applet list to ScopeAdapter. For
 * each row, the adapter creates an AppletScopeManager for that applet's id. It reads the scope
 * list from that manager to build the row's summary and the tap dialog. Each toggle in the dialog
 * is written back through that same manager instance.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.app.AlertDialog
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.f.d.m
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.imageloader.DrawableCallback
import com.syvonix.lib.applet.modules.imageloader.ImageLoader
import com.syvonix.lib.applet.page.view.NavigationBar
import com.syvonix.lib.applet.utils.d0

class AppletScopeManageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        d0.a(delegate, FinAppClient.finAppConfig?.uiConfig)
        setContentView(R.layout.fin_applet_activity_applet_scope_manage)

        findViewById<NavigationBar>(R.id.navigationBar).setTitle(
            getString(
                R.string.fin_applet_scope_manage,
                FinAppClient.finAppConfig?.appletText ?: "小程序"
            )
        )

        // This one list drives both the empty hint and the adapter; when it is empty the hint is
        // shown and the RecyclerView still gets an adapter, with zero rows.
        val appletList = FinAppClient.appletApiManager.usedApplets
        if (appletList.isEmpty()) {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvEmpty).text = getString(
                R.string.fin_applet_scope_manage_empty,
                FinAppClient.finAppConfig?.appletText ?: "小程序"
            )
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = ScopeAdapter(appletList)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the bottom edge of each row is offset, leaving a thin gap under every item.
                outRect.set(0, 0, 0, m.a(this@AppletScopeManageActivity, 1))
            }
        })

        initStatusBar()
    }

    /**
     * One row per used applet, showing its icon, name and a summary of its scopes; tapping a row
     * opens a dialog where each of the applet's used scopes can be switched on or off.
     */
    class ScopeAdapter(val applets: List<FinApplet>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The holder is an anonymous subclass that caches no views, so every bind looks up its
         * views again with findViewById.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.fin_applet_item_scope_manage, parent, false)
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun getItemCount(): Int {
            return applets.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val context = holder.itemView.context
            val applet = applets[position]
            // A fresh manager and scope list are made on every bind, and the click listener below
            // captures them, so the dialog edits exactly the beans this row displays.
            val appletScopeManager = AppletScopeManager(context, applet.id)
            val list = appletScopeManager.getAppletScopeList(true)
            holder.itemView.run {
                // A reused row drops the earlier icon; a load finishing after the row moved on is ignored.
                findViewById<ImageView>(R.id.ivIcon).setImageDrawable(null)
                tag = applet.id
                ImageLoader.get(context).load(applet.icon, object : DrawableCallback(context) {
                    override fun onLoadSuccess(r: Drawable) {
                        if (this@run.tag == applet.id) this@run.findViewById<ImageView>(R.id.ivIcon).setImageDrawable(r)
                    }
                })
                findViewById<TextView>(R.id.tvName).text = applet.name
                // With six scopes the text is the first four names joined by "、" plus a suffix
                // carrying 2, with three scopes it is the three names and no suffix, and with none
                // it is the unused-scope string.
                findViewById<TextView>(R.id.tvScope).text =
                    if (list.isEmpty()) context.getString(R.string.fin_applet_applet_scope_unused) else
                        "${list.take(4).map { it.getScopeName(context) }.joinToString("、")}${
                            if (list.size > 4) "等其他${list.size - 4}个" else ""
                        }"

                // Names and checked states are read from list each time the row is tapped; the
                // summary text above is not rebuilt after toggling, only on the next bind.
                setOnClickListener {
                    // A switched scope is stored at once as ALLOW or DISALLOW.
                    AlertDialog.Builder(context)
                        .setTitle(applet.name)
                        .setMultiChoiceItems(
                            list.map { it.getScopeName(context) }.toTypedArray(),
                            list.map { it.isAllow }.toBooleanArray()
                        ) { _, which, isChecked ->
                            list[which].status =
                                if (isChecked) AppletScopeBean.Status.ALLOW else AppletScopeBean.Status.DISALLOW
                            // There is no batching, so pressing OK has nothing left to save.
                            appletScopeManager.updateAppletScope(list[which])
                        }
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
        }

    }

}
