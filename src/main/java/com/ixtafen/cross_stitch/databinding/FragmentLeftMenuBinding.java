/*
 * Binds the side menu layout, a ScrollView root, to 23 typed child references: menu entries, coin
 * and daily-bonus views, a banner area and marker views. inflate turns fragment_left_menu into
 * views and passes the root to bind. bind checks every id in field order and either returns a
 * fully populated binding or throws, naming the first missing view. Three entries are MenuText
 * widgets and the rest use platform, AppCompat or ConstraintLayout types; each lookup casts to the
 * declared type.
 */
package com.ixtafen.cross_stitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtafen.cross_stitch.widget.MenuText;
import com.inapp.cross.stitch.jrtt.R;

public final class FragmentLeftMenuBinding implements ViewBinding {
  /**
   * A ScrollView takes a single direct child, so every bound view below sits inside that child
   * rather than directly under the root.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatImageView addCoins;

  @NonNull
  public final TextView coins;

  @NonNull
  public final AppCompatTextView dailyCoins;

  @NonNull
  public final ImageView dailyIcon;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView menuAddCoin;

  @NonNull
  public final TextView menuCommunity;

  /**
   * Typed as a ConstraintLayout, so this entry is a container and not a text view like most other
   * menu items.
   */
  @NonNull
  public final ConstraintLayout menuDailyBonus;

  @NonNull
  public final TextView menuFeedback;

  /**
   * MenuText is a project widget; the layout view with this id must be a MenuText or a subclass,
   * or the cast in bind fails.
   */
  @NonNull
  public final MenuText menuGallery;

  @NonNull
  public final MenuText menuHome;

  @NonNull
  public final TextView menuImport;

  @NonNull
  public final TextView menuInterstitial;

  @NonNull
  public final TextView menuPolicy;

  @NonNull
  public final MenuText menuPurchased;

  @NonNull
  public final TextView menuRate;

  @NonNull
  public final TextView menuRedeem;

  @NonNull
  public final TextView menuTerms;

  @NonNull
  public final TextView menuTips;

  @NonNull
  public final TextView menuVideo;

  @NonNull
  public final ConstraintLayout moreBanner;

  /**
   * Plain View fields expose only base View behaviour, such as visibility and click handling,
   * whatever class the layout declares.
   */
  @NonNull
  public final View moreGame;

  @NonNull
  public final View redTip;

  /**
   * Takes views that were already looked up and found non-null; the constructor is private, so
   * bind is the only way to build a binding.
   */
  private FragmentLeftMenuBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatImageView addCoins, @NonNull TextView coins,
      @NonNull AppCompatTextView dailyCoins, @NonNull ImageView dailyIcon,
      @NonNull AppCompatImageView icon, @NonNull TextView menuAddCoin,
      @NonNull TextView menuCommunity, @NonNull ConstraintLayout menuDailyBonus,
      @NonNull TextView menuFeedback, @NonNull MenuText menuGallery, @NonNull MenuText menuHome,
      @NonNull TextView menuImport, @NonNull TextView menuInterstitial,
      @NonNull TextView menuPolicy, @NonNull MenuText menuPurchased, @NonNull TextView menuRate,
      @NonNull TextView menuRedeem, @NonNull TextView menuTerms, @NonNull TextView menuTips,
      @NonNull TextView menuVideo, @NonNull ConstraintLayout moreBanner, @NonNull View moreGame,
      @NonNull View redTip) {
    this.rootView = rootView;
    this.addCoins = addCoins;
    this.coins = coins;
    this.dailyCoins = dailyCoins;
    this.dailyIcon = dailyIcon;
    this.icon = icon;
    this.menuAddCoin = menuAddCoin;
    this.menuCommunity = menuCommunity;
    this.menuDailyBonus = menuDailyBonus;
    this.menuFeedback = menuFeedback;
    this.menuGallery = menuGallery;
    this.menuHome = menuHome;
    this.menuImport = menuImport;
    this.menuInterstitial = menuInterstitial;
    this.menuPolicy = menuPolicy;
    this.menuPurchased = menuPurchased;
    this.menuRate = menuRate;
    this.menuRedeem = menuRedeem;
    this.menuTerms = menuTerms;
    this.menuTips = menuTips;
    this.menuVideo = menuVideo;
    this.moreBanner = moreBanner;
    this.moreGame = moreGame;
    this.redTip = redTip;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLeftMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds to parent afterwards, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_left_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLeftMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Lookups run in field order, and id is updated before each one, so a break leaves it holding
    // the id that came back null.
    missingId: {
      id = R.id.add_coins;
      AppCompatImageView addCoins = rootView.findViewById(id);
      if (addCoins == null) {
        break missingId;
      }

      id = R.id.coins;
      TextView coins = rootView.findViewById(id);
      if (coins == null) {
        break missingId;
      }

      id = R.id.daily_coins;
      AppCompatTextView dailyCoins = rootView.findViewById(id);
      if (dailyCoins == null) {
        break missingId;
      }

      id = R.id.daily_icon;
      ImageView dailyIcon = rootView.findViewById(id);
      if (dailyIcon == null) {
        break missingId;
      }

      // This one id comes from com.kwad.sdk.R, while every other id and the layout come from the
      // app's R class; the lookup succeeds only if the icon view in the layout carries that same
      // int value.
      id = com.kwad.sdk.R.id.icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.menu_add_coin;
      TextView menuAddCoin = rootView.findViewById(id);
      if (menuAddCoin == null) {
        break missingId;
      }

      id = R.id.menu_community;
      TextView menuCommunity = rootView.findViewById(id);
      if (menuCommunity == null) {
        break missingId;
      }

      id = R.id.menu_daily_bonus;
      ConstraintLayout menuDailyBonus = rootView.findViewById(id);
      if (menuDailyBonus == null) {
        break missingId;
      }

      id = R.id.menu_feedback;
      TextView menuFeedback = rootView.findViewById(id);
      if (menuFeedback == null) {
        break missingId;
      }

      id = R.id.menu_gallery;
      // Assigning to a MenuText local casts the found view, so a view of another class under
      // menu_gallery throws ClassCastException rather than the missing-view error.
      MenuText menuGallery = rootView.findViewById(id);
      if (menuGallery == null) {
        break missingId;
      }

      id = R.id.menu_home;
      MenuText menuHome = rootView.findViewById(id);
      if (menuHome == null) {
        break missingId;
      }

      id = R.id.menu_import;
      TextView menuImport = rootView.findViewById(id);
      if (menuImport == null) {
        break missingId;
      }

      id = R.id.menu_interstitial;
      TextView menuInterstitial = rootView.findViewById(id);
      if (menuInterstitial == null) {
        break missingId;
      }

      id = R.id.menu_policy;
      TextView menuPolicy = rootView.findViewById(id);
      if (menuPolicy == null) {
        break missingId;
      }

      id = R.id.menu_purchased;
      MenuText menuPurchased = rootView.findViewById(id);
      if (menuPurchased == null) {
        break missingId;
      }

      id = R.id.menu_rate;
      TextView menuRate = rootView.findViewById(id);
      if (menuRate == null) {
        break missingId;
      }

      id = R.id.menu_redeem;
      TextView menuRedeem = rootView.findViewById(id);
      if (menuRedeem == null) {
        break missingId;
      }

      id = R.id.menu_terms;
      TextView menuTerms = rootView.findViewById(id);
      if (menuTerms == null) {
        break missingId;
      }

      id = R.id.menu_tips;
      TextView menuTips = rootView.findViewById(id);
      if (menuTips == null) {
        break missingId;
      }

      id = R.id.menu_video;
      TextView menuVideo = rootView.findViewById(id);
      if (menuVideo == null) {
        break missingId;
      }

      id = R.id.more_banner;
      ConstraintLayout moreBanner = rootView.findViewById(id);
      if (moreBanner == null) {
        break missingId;
      }

      id = R.id.more_game;
      View moreGame = rootView.findViewById(id);
      if (moreGame == null) {
        break missingId;
      }

      id = R.id.red_tip;
      View redTip = rootView.findViewById(id);
      if (redTip == null) {
        break missingId;
      }

      // Reached only when all 23 lookups succeed; the ScrollView cast throws ClassCastException if
      // the root is of another type.
      return new FragmentLeftMenuBinding((ScrollView) rootView, addCoins, coins, dailyCoins,
          dailyIcon, icon, menuAddCoin, menuCommunity, menuDailyBonus, menuFeedback, menuGallery,
          menuHome, menuImport, menuInterstitial, menuPolicy, menuPurchased, menuRate, menuRedeem,
          menuTerms, menuTips, menuVideo, moreBanner, moreGame, redTip);
    }
    // getResourceName gives the id's full resource name, so the message identifies exactly which
    // layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
