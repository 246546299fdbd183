/*
 * Holds typed references to the views of the activity_main layout, so callers can use them without
 * repeated id lookups. Both inflate overloads build the view tree and end in bind, and bind can
 * also be called alone on a tree inflated elsewhere. bind resolves twelve child views by id in a
 * fixed order. It returns a binding only when all twelve are present and otherwise throws. Every
 * field is final, so a binding never changes after it is built.
 */
package com.selmeto.seveninchambient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmeto.seveninchambient.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The guidelines are bound like any other view, so removing either one from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline guidelinePortrait1;

  @NonNull
  public final Guideline guidelinePortrait2;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgSettings;

  @NonNull
  public final RecyclerView recyclerGases;

  @NonNull
  public final RecyclerView recyclerWeather;

  @NonNull
  public final TextView txtPm10Portrait;

  @NonNull
  public final TextView txtPm10UnitPortrait;

  @NonNull
  public final TextView txtPm10ValuePortrait;

  @NonNull
  public final TextView txtPm25Portrait;

  @NonNull
  public final TextView txtPm25UnitPortrait;

  @NonNull
  public final TextView txtPm25ValuePortrait;

  /**
   * Private, so instances come only from bind, which has already checked that each argument is
   * non-null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelinePortrait1, @NonNull Guideline guidelinePortrait2,
      @NonNull ImageView imgLogo, @NonNull ImageView imgSettings,
      @NonNull RecyclerView recyclerGases, @NonNull RecyclerView recyclerWeather,
      @NonNull TextView txtPm10Portrait, @NonNull TextView txtPm10UnitPortrait,
      @NonNull TextView txtPm10ValuePortrait, @NonNull TextView txtPm25Portrait,
      @NonNull TextView txtPm25UnitPortrait, @NonNull TextView txtPm25ValuePortrait) {
    this.rootView = rootView;
    this.guidelinePortrait1 = guidelinePortrait1;
    this.guidelinePortrait2 = guidelinePortrait2;
    this.imgLogo = imgLogo;
    this.imgSettings = imgSettings;
    this.recyclerGases = recyclerGases;
    this.recyclerWeather = recyclerWeather;
    this.txtPm10Portrait = txtPm10Portrait;
    this.txtPm10UnitPortrait = txtPm10UnitPortrait;
    this.txtPm10ValuePortrait = txtPm10ValuePortrait;
    this.txtPm25Portrait = txtPm25Portrait;
    this.txtPm25UnitPortrait = txtPm25UnitPortrait;
    this.txtPm25ValuePortrait = txtPm25ValuePortrait;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to take layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that suit it, and attaching is done
    // separately below. If attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in order and the block is left at the first null, so later views are not
    // checked. If img_logo and recycler_gases are both absent, the message names img_logo.
    missingId: {
      id = R.id.guideline_portrait_1;
      Guideline guidelinePortrait1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelinePortrait1 == null) {
        break missingId;
      }

      id = R.id.guideline_portrait_2;
      Guideline guidelinePortrait2 = ViewBindings.findChildViewById(rootView, id);
      if (guidelinePortrait2 == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.img_settings;
      ImageView imgSettings = ViewBindings.findChildViewById(rootView, id);
      if (imgSettings == null) {
        break missingId;
      }

      id = R.id.recycler_gases;
      RecyclerView recyclerGases = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGases == null) {
        break missingId;
      }

      id = R.id.recycler_weather;
      RecyclerView recyclerWeather = ViewBindings.findChildViewById(rootView, id);
      if (recyclerWeather == null) {
        break missingId;
      }

      id = R.id.txt_pm10_portrait;
      TextView txtPm10Portrait = ViewBindings.findChildViewById(rootView, id);
      if (txtPm10Portrait == null) {
        break missingId;
      }

      id = R.id.txt_pm10_unit_portrait;
      TextView txtPm10UnitPortrait = ViewBindings.findChildViewById(rootView, id);
      if (txtPm10UnitPortrait == null) {
        break missingId;
      }

      id = R.id.txt_pm10_value_portrait;
      TextView txtPm10ValuePortrait = ViewBindings.findChildViewById(rootView, id);
      if (txtPm10ValuePortrait == null) {
        break missingId;
      }

      id = R.id.txt_pm25_portrait;
      TextView txtPm25Portrait = ViewBindings.findChildViewById(rootView, id);
      if (txtPm25Portrait == null) {
        break missingId;
      }

      id = R.id.txt_pm25_unit_portrait;
      TextView txtPm25UnitPortrait = ViewBindings.findChildViewById(rootView, id);
      if (txtPm25UnitPortrait == null) {
        break missingId;
      }

      id = R.id.txt_pm25_value_portrait;
      TextView txtPm25ValuePortrait = ViewBindings.findChildViewById(rootView, id);
      if (txtPm25ValuePortrait == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type fails here
      // with a ClassCastException, but only after every lookup has succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, guidelinePortrait1,
          guidelinePortrait2, imgLogo, imgSettings, recyclerGases, recyclerWeather,
          txtPm10Portrait, txtPm10UnitPortrait, txtPm10ValuePortrait, txtPm25Portrait,
          txtPm25UnitPortrait, txtPm25ValuePortrait);
    }
    // This is reached only through a break. The id becomes its full resource name, such as
    // com.selmeto.seveninchambient:id/img_logo, and the error is raised instead of returning a
    // partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
