/*
 * Returns a SignCardItemView as the binding root via getRoot, declaring no child view references
 * and no inflate or bind methods.
 */
package com.ixtafen.cross_stitch.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.SignCardItemView;

public final class ItemDailySignLandBinding implements ViewBinding {
  @NonNull
  private SignCardItemView rootView;

  @Override
  @NonNull
  public SignCardItemView getRoot() {
    return rootView;
  }
}
