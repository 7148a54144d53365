/*
 * Bare ViewHolder that wraps a view and adds no binding logic of its own.
 */
package com.ixtafen.debugger.recycler

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class CustomHolder(view : View)
    : RecyclerView.ViewHolder(view)
