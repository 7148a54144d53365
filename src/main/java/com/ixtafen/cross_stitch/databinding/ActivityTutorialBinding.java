/*
 * Binds the tutorial screen layout. inflate builds it from R.layout.activity_tutorial, and bind
 * collects the page indicator, next image, skip text, toolbar and ViewPager2 into public final
 * fields. All five are required, and the first missing one aborts binding with a
 * NullPointerException naming its ID.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.cross_stitch.widget.IndicatorView;
import com.inapp.cross.stitch.jrtt.R;

/**
 * Every field is non-null once constructed, because bind returns an instance only after all five
 * lookups succeed.
 */
public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IndicatorView indicator;

  @NonNull
  public final ImageView next;

  @NonNull
  public final TextView skip;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull IndicatorView indicator, @NonNull ImageView next, @NonNull TextView skip,
      @NonNull Toolbar toolBar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.next = next;
    this.skip = skip;
    this.toolBar = toolBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, which bind expects; the
    // optional attach follows.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView itself and its descendants. Each required lookup first stores
   * its ID in id, so a failure reports exactly that view, for example view_pager if only the pager
   * is missing.
   */
  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break skips the constructor and leads to the exception below.
    missingId: {
      id = R.id.indicator;
      IndicatorView indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.skip;
      TextView skip = rootView.findViewById(id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown.
      return new ActivityTutorialBinding((ConstraintLayout) rootView, indicator, next, skip,
          toolBar, viewPager);
    }
    // Converts the int ID into its package:type/entry resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
