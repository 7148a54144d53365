/*
 * Binds the share screen layout. inflate builds the view tree from R.layout.activity_share, and
 * bind then looks up each child by ID and keeps typed references in public final fields. Callers
 * show getRoot and reach the animator views, share buttons, link row, loading panel and toolbar
 * through those fields. The guide line and view1 may be absent and then stay null. Every other
 * lookup is required, and the first one that fails stops binding with a NullPointerException
 * naming that ID.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.view.ShareAnimatorBgView;
import com.ixtafen.cross_stitch.view.ShareAnimatorView;
import com.inapp.cross.stitch.jrtt.R;

/**
 * Only bind constructs instances, so each non-null field has already been found under the root by
 * the time the object exists.
 */
public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShareAnimatorBgView animatorBg;

  @NonNull
  public final ShareAnimatorView animatorView;

  @NonNull
  public final View bgView;

  @NonNull
  public final TextView copyLink;

  /**
   * Null when the bound layout has no guide_line view, so callers must check it before use.
   */
  @Nullable
  public final Guideline guideLine;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout linkLinear;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final View shareFb;

  @NonNull
  public final View shareIns;

  @NonNull
  public final LinearLayout shareLinear;

  @NonNull
  public final View shareMore;

  @NonNull
  public final View shareSina;

  @NonNull
  public final View shareTwi;

  @NonNull
  public final View shareWechat;

  @NonNull
  public final Toolbar toolBar;

  /**
   * Like guideLine, null when view_1 is not in the bound layout.
   */
  @Nullable
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  /**
   * Private so that the lookups and null checks in bind cannot be skipped; it only stores the
   * references it is given.
   */
  private ActivityShareBinding(@NonNull ConstraintLayout rootView, @NonNull ShareAnimatorBgView animatorBg,
      @NonNull ShareAnimatorView animatorView, @NonNull View bgView, @NonNull TextView copyLink,
      @Nullable Guideline guideLine, @NonNull ImageView image, @NonNull LinearLayout linkLinear,
      @NonNull LinearLayout loading, @NonNull ProgressBar progress, @NonNull View shareFb,
      @NonNull View shareIns, @NonNull LinearLayout shareLinear, @NonNull View shareMore,
      @NonNull View shareSina, @NonNull View shareTwi, @NonNull View shareWechat,
      @NonNull Toolbar toolBar, @Nullable View view1, @NonNull View view2, @NonNull View view3) {
    this.rootView = rootView;
    this.animatorBg = animatorBg;
    this.animatorView = animatorView;
    this.bgView = bgView;
    this.copyLink = copyLink;
    this.guideLine = guideLine;
    this.image = image;
    this.linkLinear = linkLinear;
    this.loading = loading;
    this.progress = progress;
    this.shareFb = shareFb;
    this.shareIns = shareIns;
    this.shareLinear = shareLinear;
    this.shareMore = shareMore;
    this.shareSina = shareSina;
    this.shareTwi = shareTwi;
    this.shareWechat = shareWechat;
    this.toolBar = toolBar;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attaching, because LayoutInflater would otherwise
   * return the parent. The root is then added by hand, so bind always receives the layout's own
   * root view.
   */
  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up views in a fixed order, and findViewById searches rootView and its descendants. id is
   * set before each required lookup, so after a break it still holds the ID that was not found.
   */
  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and falls through to the error path
    // after it.
    missingId: {
      id = R.id.animator_bg;
      ShareAnimatorBgView animatorBg = rootView.findViewById(id);
      if (animatorBg == null) {
        break missingId;
      }

      id = R.id.animator_view;
      ShareAnimatorView animatorView = rootView.findViewById(id);
      if (animatorView == null) {
        break missingId;
      }

      id = R.id.bg_view;
      View bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.copy_link;
      TextView copyLink = rootView.findViewById(id);
      if (copyLink == null) {
        break missingId;
      }

      // An optional lookup: id is not updated and a null result does not break, so a missing guide
      // line never raises an error.
      Guideline guideLine = rootView.findViewById(R.id.guide_line);

      id = R.id.img;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.link_linear;
      LinearLayout linkLinear = rootView.findViewById(id);
      if (linkLinear == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      // Uses the platform ID android.R.id.progress, not an app resource ID.
      id = android.R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.share_fb;
      View shareFb = rootView.findViewById(id);
      if (shareFb == null) {
        break missingId;
      }

      id = R.id.share_ins;
      View shareIns = rootView.findViewById(id);
      if (shareIns == null) {
        break missingId;
      }

      id = R.id.share_linear;
      LinearLayout shareLinear = rootView.findViewById(id);
      if (shareLinear == null) {
        break missingId;
      }

      id = R.id.share_more;
      View shareMore = rootView.findViewById(id);
      if (shareMore == null) {
        break missingId;
      }

      id = R.id.share_sina;
      View shareSina = rootView.findViewById(id);
      if (shareSina == null) {
        break missingId;
      }

      id = R.id.share_twi;
      View shareTwi = rootView.findViewById(id);
      if (shareTwi == null) {
        break missingId;
      }

      id = R.id.share_wechat;
      View shareWechat = rootView.findViewById(id);
      if (shareWechat == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      View view1 = rootView.findViewById(R.id.view_1);

      id = R.id.view_2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view_3;
      View view3 = rootView.findViewById(id);
      if (view3 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityShareBinding((ConstraintLayout) rootView, animatorBg, animatorView, bgView,
          copyLink, guideLine, image, linkLinear, loading, progress, shareFb, shareIns, shareLinear,
          shareMore, shareSina, shareTwi, shareWechat, toolBar, view1, view2, view3);
    }
    // getResourceName turns the int ID into package:type/entry form, so a missing img view gives a
    // message ending in id/img. If the ID is unknown to these resources, this call throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
