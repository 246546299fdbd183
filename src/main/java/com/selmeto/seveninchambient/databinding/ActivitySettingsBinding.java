/*
 * Binds the activity_settings layout, a FrameLayout root holding eight required views: three image
 * views, three LinearLayoutCompat containers, a RelativeLayout and a SwitchMaterial. Both inflate
 * overloads inflate the layout without attaching it, attach it themselves when asked, and then
 * delegate to bind. bind looks up each view by id and fails fast with a NullPointerException that
 * names the first missing one.
 */
package com.selmeto.seveninchambient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.selmeto.seveninchambient.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgBack;

  /**
   * img_logo and img_settings share their ids with the main layout. This causes no clash, because
   * each bind searches only under the root it is given.
   */
  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgSettings;

  @NonNull
  public final LinearLayoutCompat llCopy;

  @NonNull
  public final LinearLayoutCompat llHeader;

  @NonNull
  public final LinearLayoutCompat llQr;

  @NonNull
  public final RelativeLayout rlSelectSettings;

  @NonNull
  public final SwitchMaterial settingsSwitch;

  private ActivitySettingsBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgBack,
      @NonNull ImageView imgLogo, @NonNull ImageView imgSettings,
      @NonNull LinearLayoutCompat llCopy, @NonNull LinearLayoutCompat llHeader,
      @NonNull LinearLayoutCompat llQr, @NonNull RelativeLayout rlSelectSettings,
      @NonNull SwitchMaterial settingsSwitch) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.imgLogo = imgLogo;
    this.imgSettings = imgSettings;
    this.llCopy = llCopy;
    this.llHeader = llHeader;
    this.llQr = llQr;
    this.rlSelectSettings = rlSelectSettings;
    this.settingsSwitch = settingsSwitch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root the parent's layout params without
    // adding it. Attaching happens only on the next line, and only with a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The order of lookups decides which id is reported when several are missing. For example,
    // with ll_copy and ll_qr both absent, the message names ll_copy.
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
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

      id = R.id.ll_copy;
      LinearLayoutCompat llCopy = ViewBindings.findChildViewById(rootView, id);
      if (llCopy == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayoutCompat llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_qr;
      LinearLayoutCompat llQr = ViewBindings.findChildViewById(rootView, id);
      if (llQr == null) {
        break missingId;
      }

      id = R.id.rl_select_settings;
      RelativeLayout rlSelectSettings = ViewBindings.findChildViewById(rootView, id);
      if (rlSelectSettings == null) {
        break missingId;
      }

      id = R.id.settings_switch;
      // If the view with this id exists but is not a SwitchMaterial, the assignment throws a
      // ClassCastException instead of the missing-view error.
      SwitchMaterial settingsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwitch == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast fails.
      return new ActivitySettingsBinding((FrameLayout) rootView, imgBack, imgLogo, imgSettings,
          llCopy, llHeader, llQr, rlSelectSettings, settingsSwitch);
    }
    // id is the one from the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
