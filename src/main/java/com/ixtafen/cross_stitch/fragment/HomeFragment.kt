/*
 * Builds the home screen: a view pager fed by a HomeAdapter, tabs bound to it, and a toolbar tied
 * to the host activity's drawer. All setup happens in onViewCreated. It needs a MainActivity host
 * and returns before any setup when the host is anything else. The adapter receives this fragment
 * as its click listener, so taps on its items come back to onItemClick. There the tapped object's
 * type and the tapped view's id pick between a popup menu and passing codes to the activity
 * through transmit before launching the next screen.
 */
package com.ixtafen.cross_stitch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.fragment.app.Fragment
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.GroupActivity
import com.ixtafen.cross_stitch.activity.MainActivity
import com.ixtafen.cross_stitch.activity.OldCrossStitchActivity
import com.ixtafen.cross_stitch.activity.TutorialActivity
import com.ixtafen.cross_stitch.bitmap.ViewPagerUtils
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.FragmentHomeBinding
import com.ixtafen.cross_stitch.model.WorkPicture
import com.ixtafen.cross_stitch.recycler.adapter.HomeAdapter
import com.ixtafen.cross_stitch.widget.WorkMorePopup
import com.ixtafen.transmit.TransmitActivity
import com.google.android.material.tabs.TabLayoutMediator
import com.inapp.cross.stitch.jrtt.R

class HomeFragment : Fragment(), ItemClickListener<Any> {
    /**
     * Set in onCreateView and read from onViewCreated on; because it is lateinit, reading it
     * before onCreateView runs throws.
     */
    private lateinit var mBinding: FragmentHomeBinding

    private lateinit var adapter: HomeAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = FragmentHomeBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? MainActivity)?.also { activity->
            adapter = HomeAdapter(activity, this@HomeFragment)
        }?:return

        mBinding.pager.apply {
            adapter = this@HomeFragment.adapter
        }
        ViewPagerUtils.disableOverScroll(mBinding.pager)
        mBinding.toolBar.setTitle(R.string.app_name)
        // The pager's adapter must already be set, as it is above, because
        // TabLayoutMediator.attach throws when the ViewPager2 has no adapter; the HomeAdapter also
        // serves as the tab configuration strategy.
        TabLayoutMediator(mBinding.tabs, mBinding.pager, adapter).attach()
        if (DB.WORKS.isEmpty()) {
            // With no saved works the pager opens on page index 2, jumping there without a scroll
            // animation.
            mBinding.pager.setCurrentItem(2, false)
        }
        (activity as? MainActivity)?.also { activity->
            activity.setSupportActionBar(mBinding.toolBar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setHomeButtonEnabled(true)
            // syncState makes the toolbar's navigation icon match whether the drawer is currently
            // open or closed.
            ActionBarDrawerToggle(
                activity, activity.binding.drawerLayout,
                mBinding.toolBar,
                R.string.open_drawer,
                R.string.close_drawer
            ).also {
                it.syncState()
            }
        }
    }

    /**
     * Dispatches on the runtime type of data and then on view.id; any other type or view id falls
     * through and does nothing.
     */
    override fun onItemClick(data: Any, position: Int, view: View, vararg args: Any) {
        when (data) {
            is Picture -> {
                when (view.id) {
                    R.id.more -> {
                        (activity as? MainActivity)?.also { activity ->
                            WorkMorePopup.show(activity, activity.binding.root, view, activity, activity, data)
                        }
                    }
                    // The picture code is transmitted before the launch so the next activity can
                    // read it; whether the tutorial comes first depends on the saved record state.
                    R.id.mask -> {
                        (activity as? MainActivity)?.also { activity->
                            activity.transmit("picture", true, value = data.code)
                            // without record flag 1 the tutorial is shown first
                            if (Preferences.instance.recordState.hasFlags(1)) {
                                activity.launchActivity(OldCrossStitchActivity::class.java)
                            } else {
                                activity.launchActivity(TutorialActivity::class.java)
                            }
                        }
                    }
                }
            }
            is Group -> {
                (activity as? MainActivity)?.also { activity->
                    activity.transmit("group", true, value = data.code)
                    // A tapped group sends its code and opens the group screen, whatever child
                    // view was hit.
                    activity.launchActivity(GroupActivity::class.java)
                }
            }
            is WorkPicture -> {
                when (view.id) {
                    R.id.more -> {
                        (activity as? MainActivity)?.also { activity ->
                            WorkMorePopup.show(activity, activity.binding.root, view, activity, activity, data.picture, data.work)
                        }
                    }
                    // Unlike a bare Picture, a work opens the editor directly with no tutorial
                    // check, and sends both the picture code and the work timestamp.
                    R.id.mask -> {
                        (activity as? MainActivity)?.also { activity->
                            activity.transmit("picture", true, value = data.picture.code)
                            activity.transmit("work", true, value = data.work.timestamp)
                            activity.launchActivity(OldCrossStitchActivity::class.java)
                        }
                    }
                }
            }
        }
    }
}
