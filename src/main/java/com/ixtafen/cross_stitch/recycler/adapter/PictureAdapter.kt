/*
 * Shows a list of Picture items. Every holder gets the same three scale badges, which are loaded
 * once in init. While the adapter is attached to a RecyclerView it listens to DB.pictureNotify.
 * When a picture is reported, it is looked up in this adapter's own list and only that row is
 * redrawn. Holder clicks go to this adapter through BaseAdapter.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.ItemPictureBinding
import com.ixtafen.cross_stitch.recycler.holder.PictureHolder
import com.ixtafen.notifier.ValueListener
import com.ixtafen.util.MainHandler
import com.inapp.cross.stitch.jrtt.R

class PictureAdapter(private val context: Context, list: ArrayList<Picture>)
    : BaseAdapter<Picture, PictureHolder>(), ValueListener<Picture> {
    private var items: ArrayList<Picture> = list
    /**
     * Index 0 holds ic_s, 1 holds ic_mid and 2 holds ic_l. The same Drawable objects are handed to
     * every holder.
     */
    private val scaleDrawables: Array<Drawable?>

    init {
        val drawables = arrayOfNulls<Drawable>(3)
        for (i in drawables.indices) {
            val drawable = when (i) {
                0 -> {
                    context.resources.getDrawable(R.drawable.ic_s)
                }
                1 -> {
                    context.resources.getDrawable(R.drawable.ic_mid)
                }
                else -> {
                    context.resources.getDrawable(R.drawable.ic_l)
                }
            }
            // A Drawable has empty bounds until they are set. Sizing each badge to its intrinsic
            // width and height lets holders draw it without further setup.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawables[i] = drawable
        }
        scaleDrawables = drawables
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Picture? {
        return if (position in items.indices) items.get(position) else null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Registration follows attachment, so once the adapter is detached it is dropped from the
        // notifier's listeners and stops receiving picture updates.
        DB.pictureNotify.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        DB.pictureNotify.removeListener(this)
    }

    override fun onBindViewHolder(holder: PictureHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PictureHolder {
        val binding = ItemPictureBinding.inflate(LayoutInflater.from(context), parent, false)
        // requireNoNulls turns the array into Array<Drawable>. init fills all three slots, so the
        // call does not throw here.
        val holder = PictureHolder(binding, scaleDrawables.requireNoNulls())
        holder.setClickListener(this)
        return holder
    }

    override fun onValueChanged(value: Picture, tag: Any, vararg extras: Any?) {
        // Picture loads report from their worker thread, or from a bind inside a layout pass: the
        // refresh waits for the main thread's next turn.
        MainHandler.post {
            // indexOf compares by equals. A picture that is not in this list gives -1, and no row
            // is refreshed.
            val index = items.indexOf(value)
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }
    }
}
