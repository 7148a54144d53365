package com.ixtafen.cross_stitch.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.activity.base.PortraitActivity
import com.ixtafen.cross_stitch.databinding.ActivityTutorialBinding
import com.ixtafen.cross_stitch.recycler.adapter.TutorialAdapter

/**
 * The four tutorial pages. Skip, or next on the last page, completes it: recordState bit 1 is set
 * and, when a picture was handed over, the editor opens with the same data. The flags the editor
 * sends back are passed on to the screen that opened the tutorial.
 */
class TutorialActivity : PortraitActivity(), View.OnClickListener {
    lateinit var binding: ActivityTutorialBinding
        private set
    private var editorOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val adapter = TutorialAdapter(this)
        binding.viewPager.adapter = adapter
        binding.indicator.setIndexAndCount(0, adapter.itemCount)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.indicator.setIndexAndCount(position, adapter.itemCount)
            }
        })
        binding.skip.setOnClickListener(this)
        binding.next.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val pager = binding.viewPager
        val last = (pager.adapter?.itemCount ?: 0) - 1
        if (v == binding.next && pager.currentItem < last) {
            pager.currentItem = pager.currentItem + 1
        } else {
            complete()
        }
    }

    private fun complete() {
        Preferences.recordState.addFlags(1)
        val picture = getTransmitLong("picture")
        if (picture == null) {
            finishPage()
            return
        }
        transmit("picture", true, picture)
        getTransmitLong("work")?.let { transmit("work", true, it) }
        if (hasTransmitFlag(262144)) setTransmitFlag(262144, true)
        editorOpened = true
        launchActivity(OldCrossStitchActivity::class.java)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (editorOpened) {
            if (returnedFlags != 0) sendTransmitFlag(returnedFlags)
            finishPage()
        }
    }
}
