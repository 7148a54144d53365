/*
 * Wraps a FrameLayout root; getRoot returns the rootView field, and no factory or child fields are
 * declared.
 */
package com.ixtafen.cross_stitch.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogSubscribeBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
