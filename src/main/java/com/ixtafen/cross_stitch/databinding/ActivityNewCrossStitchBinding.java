/*
 * Holds the ConstraintLayout that acts as the view binding root for this screen and returns it
 * through getRoot.
 */
package com.ixtafen.cross_stitch.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityNewCrossStitchBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
