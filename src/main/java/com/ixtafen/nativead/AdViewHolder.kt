package com.ixtafen.nativead

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The holder of an ad row of [NativeAdWrapAdapter].
 */
class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
