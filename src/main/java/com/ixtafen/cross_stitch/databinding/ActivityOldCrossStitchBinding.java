/*
 * Binds the views of activity_old_cross_stitch under a ConstraintLayout root. These include the
 * CrossStitchView canvas, a PreView preview and a RecyclerView. They also include undo, redo,
 * zoom, cut, protect and save controls, mistake and remaining counters, and the reward-ad widgets.
 * inflate and inflateAndAttach inflate the layout and pass the root to bind. bind looks up
 * twenty-two required views by id, plus three optional ones (bannerBg, picInPic, previewBg) that
 * may be null. Binding either succeeds with every required field set or throws on the first
 * missing one, so callers never see a partly filled instance.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.view.CrossStitchView;
import com.ixtafen.cross_stitch.view.PreView;
import com.ixtafen.cross_stitch.widget.AdBgView;
import com.ixtafen.cross_stitch.widget.CircleProgressBar;
import com.ixtafen.cross_stitch.widget.CutImageView;
import com.inapp.cross.stitch.jrtt.R;

public final class ActivityOldCrossStitchBinding implements ViewBinding {
  /**
   * The root view passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  /**
   * Optional: bind stores null when banner_bg is not in the inflated layout, so any use needs a
   * null check.
   */
  @Nullable
  public final AdBgView bannerBg;

  @NonNull
  public final ConstraintLayout controlView;

  @NonNull
  public final CrossStitchView crossStitch;

  @NonNull
  public final CutImageView cut;

  @NonNull
  public final ImageView cutAll;

  @NonNull
  public final TextView mistake;

  /**
   * Optional like bannerBg; it is null when the layout has no picinpic view.
   */
  @Nullable
  public final ImageView picInPic;

  @NonNull
  public final PreView preview;

  /**
   * Optional and possibly null; it is looked up without affecting the missing-view report.
   */
  @Nullable
  public final FrameLayout previewBg;

  @NonNull
  public final ImageView protect;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView redo;

  @NonNull
  public final TextView remain;

  @NonNull
  public final ImageView removeAd;

  @NonNull
  public final CircleProgressBar rewardProgress;

  @NonNull
  public final ImageView save;

  /**
   * Typed only as View, so only View methods are available without a cast.
   */
  @NonNull
  public final View topBarBg;

  @NonNull
  public final ImageView undo;

  @NonNull
  public final ImageView videoCoins;

  @NonNull
  public final ConstraintLayout watchAd;

  @NonNull
  public final TextView watchAdCoins;

  @NonNull
  public final ImageView zoom;

  @NonNull
  public final ImageView zoomIn;

  @NonNull
  public final ImageView zoomOut;

  /**
   * Private; bind is the only caller and passes non-null values for every field not marked
   * Nullable.
   */
  private ActivityOldCrossStitchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @Nullable AdBgView bannerBg, @NonNull ConstraintLayout controlView,
      @NonNull CrossStitchView crossStitch, @NonNull CutImageView cut, @NonNull ImageView cutAll,
      @NonNull TextView mistake, @Nullable ImageView picInPic, @NonNull PreView preview,
      @Nullable FrameLayout previewBg, @NonNull ImageView protect,
      @NonNull RecyclerView recyclerView, @NonNull ImageView redo, @NonNull TextView remain,
      @NonNull ImageView removeAd, @NonNull CircleProgressBar rewardProgress,
      @NonNull ImageView save, @NonNull View topBarBg, @NonNull ImageView undo,
      @NonNull ImageView videoCoins, @NonNull ConstraintLayout watchAd,
      @NonNull TextView watchAdCoins, @NonNull ImageView zoom, @NonNull ImageView zoomIn,
      @NonNull ImageView zoomOut) {
    this.rootView = rootView;
    this.back = back;
    this.bannerBg = bannerBg;
    this.controlView = controlView;
    this.crossStitch = crossStitch;
    this.cut = cut;
    this.cutAll = cutAll;
    this.mistake = mistake;
    this.picInPic = picInPic;
    this.preview = preview;
    this.previewBg = previewBg;
    this.protect = protect;
    this.recyclerView = recyclerView;
    this.redo = redo;
    this.remain = remain;
    this.removeAd = removeAd;
    this.rewardProgress = rewardProgress;
    this.save = save;
    this.topBarBg = topBarBg;
    this.undo = undo;
    this.videoCoins = videoCoins;
    this.watchAd = watchAd;
    this.watchAdCoins = watchAdCoins;
    this.zoom = zoom;
    this.zoomIn = zoomIn;
    this.zoomOut = zoomOut;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOldCrossStitchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflateAndAttach with no parent and no attaching, so the root has no parent-derived
    // layout params.
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static ActivityOldCrossStitchBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view by hand keeps the returned view as the
    // layout root. parent must be non-null if attachToParent is true.
    View view = inflater.inflate(R.layout.activity_old_cross_stitch, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ActivityOldCrossStitchBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id first, so breaking out leaves id at the view that was missing.
    // Checks run in declaration order, and the first failure wins.
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      // Optional lookups use their id inline, leaving id at the last required one, and never break
      // out.
      AdBgView bannerBg = rootView.findViewById(R.id.banner_bg);

      id = R.id.control_view;
      ConstraintLayout controlView = rootView.findViewById(id);
      if (controlView == null) {
        break missingId;
      }

      // findViewById takes its type from the variable, so a view with this id but a different
      // class throws ClassCastException here instead of returning null.
      id = R.id.cross_stitch;
      CrossStitchView crossStitch = rootView.findViewById(id);
      if (crossStitch == null) {
        break missingId;
      }

      id = R.id.cut;
      CutImageView cut = rootView.findViewById(id);
      if (cut == null) {
        break missingId;
      }

      id = R.id.cutall;
      ImageView cutAll = rootView.findViewById(id);
      if (cutAll == null) {
        break missingId;
      }

      id = R.id.mistake;
      TextView mistake = rootView.findViewById(id);
      if (mistake == null) {
        break missingId;
      }

      ImageView picInPic = rootView.findViewById(R.id.picinpic);

      id = R.id.preview;
      PreView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      FrameLayout previewBg = rootView.findViewById(R.id.preview_bg);

      id = R.id.protect;
      ImageView protect = rootView.findViewById(id);
      if (protect == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.redo;
      ImageView redo = rootView.findViewById(id);
      if (redo == null) {
        break missingId;
      }

      id = R.id.remain;
      TextView remain = rootView.findViewById(id);
      if (remain == null) {
        break missingId;
      }

      id = R.id.remove_ad;
      ImageView removeAd = rootView.findViewById(id);
      if (removeAd == null) {
        break missingId;
      }

      id = R.id.reward_progress;
      CircleProgressBar rewardProgress = rootView.findViewById(id);
      if (rewardProgress == null) {
        break missingId;
      }

      id = R.id.save;
      ImageView save = rootView.findViewById(id);
      if (save == null) {
        break missingId;
      }

      id = R.id.top_bar_bg;
      View topBarBg = rootView.findViewById(id);
      if (topBarBg == null) {
        break missingId;
      }

      id = R.id.undo;
      ImageView undo = rootView.findViewById(id);
      if (undo == null) {
        break missingId;
      }

      id = R.id.video_coins;
      ImageView videoCoins = rootView.findViewById(id);
      if (videoCoins == null) {
        break missingId;
      }

      id = R.id.watch_ad;
      ConstraintLayout watchAd = rootView.findViewById(id);
      if (watchAd == null) {
        break missingId;
      }

      id = R.id.watch_ad_coins;
      TextView watchAdCoins = rootView.findViewById(id);
      if (watchAdCoins == null) {
        break missingId;
      }

      id = R.id.zoom;
      ImageView zoom = rootView.findViewById(id);
      if (zoom == null) {
        break missingId;
      }

      id = R.id.zoomin;
      ImageView zoomIn = rootView.findViewById(id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoomout;
      ImageView zoomOut = rootView.findViewById(id);
      if (zoomOut == null) {
        break missingId;
      }

      // Reached only when all twenty-two required views were found. The root cast fails if the
      // inflated layout's root is not a ConstraintLayout.
      return new ActivityOldCrossStitchBinding((ConstraintLayout) rootView, back, bannerBg,
          controlView, crossStitch, cut, cutAll, mistake, picInPic, preview, previewBg, protect,
          recyclerView, redo, remain, removeAd, rewardProgress, save, topBarBg, undo, videoCoins,
          watchAd, watchAdCoins, zoom, zoomIn, zoomOut);
    }
    // For example, if watch_ad_coins is missing, id still holds that id and the message carries
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers are not forced to handle it, and a missing
    // view fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
