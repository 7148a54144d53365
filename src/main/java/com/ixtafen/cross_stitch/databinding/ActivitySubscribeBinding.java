/*
 * Exposes the subscribe screen's FrameLayout root through getRoot; it keeps no child view fields
 * and has no inflate or bind helpers.
 */
package com.ixtafen.cross_stitch.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySubscribeBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
