/*
 * Returns a SignItemView as the binding root through getRoot, with no child view references and no
 * inflate or bind methods.
 */
package com.ixtafen.cross_stitch.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.SignItemView;

public final class ItemDailySignBinding implements ViewBinding {
  @NonNull
  private SignItemView rootView;

  @Override
  @NonNull
  public SignItemView getRoot() {
    return rootView;
  }
}
