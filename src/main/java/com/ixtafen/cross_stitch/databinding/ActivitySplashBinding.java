/*
 * Binds the splash screen layout. inflate builds it from R.layout.activity_splash, and bind finds
 * eight child views by ID, among them the loading row, its text, the progress bar and the splash
 * container, and stores them in public final fields. All eight lookups are required, and binding
 * stops at the first missing one with a NullPointerException naming its ID.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.inapp.cross.stitch.jrtt.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView gameTip;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView schoolAge;

  @NonNull
  public final FrameLayout splashContainer;

  @NonNull
  public final ImageView taptapLogo;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView gameTip,
      @NonNull LinearLayout loading, @NonNull TextView loadingText, @NonNull ImageView logo,
      @NonNull ProgressBar progressBar, @NonNull ImageView schoolAge,
      @NonNull FrameLayout splashContainer, @NonNull ImageView taptapLogo) {
    this.rootView = rootView;
    this.gameTip = gameTip;
    this.loading = loading;
    this.loadingText = loadingText;
    this.logo = logo;
    this.progressBar = progressBar;
    this.schoolAge = schoolAge;
    this.splashContainer = splashContainer;
    this.taptapLogo = taptapLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflated root, not the parent, is returned;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in declaration order. id always holds the ID of the last lookup, so if both
   * logo and progress_bar were missing, the error would name logo.
   */
  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the constructor and falls through to building the error message.
    missingId: {
      id = R.id.game_tip;
      ImageView gameTip = rootView.findViewById(id);
      if (gameTip == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.school_age;
      ImageView schoolAge = rootView.findViewById(id);
      if (schoolAge == null) {
        break missingId;
      }

      id = R.id.splash_container;
      FrameLayout splashContainer = rootView.findViewById(id);
      if (splashContainer == null) {
        break missingId;
      }

      id = R.id.taptap_logo;
      ImageView taptapLogo = rootView.findViewById(id);
      if (taptapLogo == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivitySplashBinding((ConstraintLayout) rootView, gameTip, loading, loadingText,
          logo, progressBar, schoolAge, splashContainer, taptapLogo);
    }
    // Reports the ID in package:type/entry form, for example ending in id/splash_container when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
