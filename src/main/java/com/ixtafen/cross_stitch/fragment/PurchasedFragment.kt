/*
 * Shows the purchased groups from DB.PURCHASED_GROUP in a RecyclerView, switches to an empty hint
 * while that list is empty, and opens GroupActivity for a tapped group. onViewCreated attaches the
 * adapter, picks a layout by orientation and registers the fragment as a list-change listener.
 * Inside MainActivity it also installs the toolbar with a drawer toggle. onDestroyView unregisters
 * the listener.
 */
package com.ixtafen.cross_stitch.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.cross_stitch.activity.GroupActivity
import com.ixtafen.cross_stitch.activity.MainActivity
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.databinding.FragmentPurchaseBinding
import com.ixtafen.cross_stitch.recycler.adapter.GroupAdapter
import com.ixtafen.notifier.ListChangeListener
import com.inapp.cross.stitch.jrtt.R

class PurchasedFragment : Fragment(), ItemClickListener<Group>, ListChangeListener<Group> {

    /**
     * Set in onCreateView; onViewCreated and both visibility callbacks read it, so none of them
     * may run before the view is inflated.
     */
    private lateinit var mBinding: FragmentPurchaseBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = FragmentPurchaseBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated; without it, later list changes would keep
        // calling showContent and showEmpty on a view that no longer exists.
        DB.PURCHASED_GROUP.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBinding.toolBar.setTitle(R.string.menu_purchased)
        // The fragment's context can be null while it is detached, so the view's own context is
        // the fallback here and below.
        mBinding.recycleView.adapter = GroupAdapter(context ?: view.context).apply {
            setList(DB.PURCHASED_GROUP)
            setListener(this@PurchasedFragment)
        }
        // Portrait gets a single reversed vertical column and landscape gets a reversed two-column
        // grid.
        mBinding.recycleView.layoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayoutManager(context ?: view.context, RecyclerView.VERTICAL, true).apply {
                // Together with reverseLayout, this anchors the content to the end of the list.
                stackFromEnd = true
            }
        } else{
            GridLayoutManager(context ?: view.context, 2, RecyclerView.VERTICAL, true)
        }
        DB.PURCHASED_GROUP.addListener(this)
        // The listener is registered first, then the current contents set the initial visibility
        // once.
        if (DB.PURCHASED_GROUP.isEmpty()) {
            showEmpty()
        } else {
            showContent()
        }
        // Toolbar and drawer setup need MainActivity; under any other host activity they are
        // skipped.
        val activity = activity as? MainActivity ?: return
        activity.setSupportActionBar(mBinding.toolBar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setHomeButtonEnabled(true)
        // Ties the toolbar's home button to MainActivity's drawer layout; syncState draws the
        // indicator for the drawer's current state.
        ActionBarDrawerToggle(
            activity,
            activity.binding.drawerLayout,
            mBinding.toolBar, R.string.open_drawer, R.string.close_drawer).syncState()
    }

    // The purchased list has items: show it and hide the empty hint
    override fun showContent() {
        mBinding.recycleView.visibility = View.VISIBLE
        mBinding.noPurchased.visibility = View.INVISIBLE
    }

    // The purchased list is empty: hide it and show the empty hint
    override fun showEmpty() {
        mBinding.recycleView.visibility = View.INVISIBLE
        mBinding.noPurchased.visibility = View.VISIBLE
    }

    override fun onItemClick(data: Group, position: Int, view: View, vararg args: Any) {
        // Clicks are ignored outside MainActivity; otherwise the group's code is passed under the
        // "group" key before GroupActivity is launched.
        val activity = activity as? MainActivity ?: return
        activity.transmit("group", true, value = data.code)
        activity.launchActivity(GroupActivity::class.java)
    }

}
