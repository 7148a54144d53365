/*
 * Backs the home pager. It shows a page for the user's works, then the newest groups, then free
 * pictures, then one page per category in DB.CATEGORIES. It also names the tabs for a
 * TabLayoutMediator using the same position scheme. Each page is a holder wrapping its own list,
 * and clicks on works, pictures or groups are all forwarded to the single clickListener. While
 * attached it listens to the category list, and it redraws every page when that list reports its
 * content.
 */
package com.ixtafen.cross_stitch.recycler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.cross_stitch.clicklistener.ItemClickListener
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Category
import com.ixtafen.cross_stitch.database.model.Group
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.databinding.ItemMineBinding
import com.ixtafen.cross_stitch.helper.LanguageConfig
import com.ixtafen.cross_stitch.model.WorkPicture
import com.ixtafen.cross_stitch.recycler.holder.BaseHolder
import com.ixtafen.cross_stitch.recycler.holder.CategoryRecyclerHolder
import com.ixtafen.cross_stitch.recycler.holder.FreeRecyclerHolder
import com.ixtafen.cross_stitch.recycler.holder.MineHolder
import com.ixtafen.notifier.ListChangeListener
import com.ixtafen.notifier.NotifyList
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.inapp.cross.stitch.jrtt.R

class HomeAdapter(private val activity: FragmentActivity, private val clickListener: ItemClickListener<Any>) :
    RecyclerView.Adapter<BaseHolder<*>>(),
    TabLayoutMediator.TabConfigurationStrategy,
    ItemClickListener<Group>,
    ListChangeListener<Category> {

    override fun getItemCount(): Int {
        // Three fixed pages come before the categories, so category i is at position i + 3.
        return DB.CATEGORIES.size + 3
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 uses the works holder and position 2 the free-pictures holder. Every other
        // position, including 1, uses a category-style group list.
        return when (position) {
            0 -> 0
            2 -> 1
            else -> 2
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (position) {
            0 -> tab.setText(R.string.my_work)
            1 -> tab.setText(R.string.newest)
            2 -> tab.setText(R.string.free_)
            else -> {
                // Reads a copy of the category list and checks the index, so a position past the
                // end gets the fallback name instead of failing.
                val categories: List<Category> = ArrayList(DB.CATEGORIES)
                val category: Category? = if (position - 3 in categories.indices) {
                    categories[position - 3]
                } else null
                if (category == null) {
                    tab.text = activity.getString(R.string.other)
                } else {
                    // The category code indexes the localized name map, and a missing name falls
                    // back to the generic label.
                    var name = LanguageConfig.categoryNames[category.code.toInt()]
                    if (name == null) {
                        name = activity.getString(R.string.other)
                    }
                    tab.text = name
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        DB.CATEGORIES.addListener(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        DB.CATEGORIES.removeListener(this)
    }

    override fun onBindViewHolder(holder: BaseHolder<*>, position: Int) {
        // Only category-style holders and the works holder are bound here. Position 1 shows
        // DB.GROUPS, and a category with no group list gets an empty NotifyList.
        if (holder is CategoryRecyclerHolder) {
            when (position) {
                1 -> holder.bind(DB.GROUPS)
                else -> if (position > 2) {
                    val categories = ArrayList(DB.CATEGORIES)
                    holder.bind(if (position - 3 in categories.indices) {
                        DB.GROUP_MAP[categories[position - 3]] ?: NotifyList()
                    } else NotifyList())
                }
            }
        } else if (holder is MineHolder) {
            // The works holder is told only whether there are no works.
            holder.bind(DB.WORKS.isEmpty())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        return when (viewType) {
            0 -> {
                val binding = ItemMineBinding.inflate(LayoutInflater.from(activity), parent, false)
                MineHolder(binding, object : ItemClickListener<WorkPicture> {
                    override fun onItemClick(data: WorkPicture, position: Int, view: View, vararg args: Any) {
                        clickListener.onItemClick(data, position, view, *args)
                    }
                })
            }
            1 -> {
                val recyclerView = RecyclerView(activity)
                FreeRecyclerHolder(recyclerView, object : ItemClickListener<Picture> {
                    override fun onItemClick(data: Picture, position: Int, view: View, vararg args: Any) {
                        clickListener.onItemClick(data, position, view, *args)
                    }
                })
            }
            else -> {
                val recyclerView = RecyclerView(activity)
                CategoryRecyclerHolder(recyclerView, activity).also {
                    // Group clicks from the inner list come back through this adapter's
                    // onItemClick.
                    it.groupAdapter.setListener(this)
                }
            }
        }
    }

    override fun onItemClick(data: Group, position: Int, view: View, vararg args: Any) {
        clickListener.onItemClick(data, position, view, *args)
    }

    /**
     * Any content event from the category list redraws every page, because the set and order of
     * category pages can change.
     */
    override fun onShowContent() {
        notifyDataSetChanged()
    }

    /**
     * Attaching a page to the window makes the works holder active and calls setAdVisible(true) on
     * category holders. Detaching reverses both.
     */
    override fun onViewAttachedToWindow(holder: BaseHolder<*>) {
        if (holder is MineHolder) {
            holder.setActive(true)
        } else if (holder is CategoryRecyclerHolder) {
            holder.setAdVisible(true)
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseHolder<*>) {
        if (holder is MineHolder) {
            holder.setActive(false)
        } else if (holder is CategoryRecyclerHolder) {
            holder.setAdVisible(false)
        }
    }

}
