/*
 * Binds one row layout, item_portrait_theme_gases, whose root is a RelativeLayout with three
 * required text views beneath it. inflate builds the row and passes it to bind. bind takes the
 * root itself as container and then finds the text views by id, throwing with the name of the
 * first one missing.
 */
package com.selmeto.seveninchambient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selmeto.seveninchambient.R;

public final class ItemPortraitThemeGasesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root view. bind fills it from rootView by a cast, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView txtGas;

  @NonNull
  public final TextView txtGasUnit;

  @NonNull
  public final TextView txtGasValue;

  private ItemPortraitThemeGasesBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull TextView txtGas, @NonNull TextView txtGasUnit,
      @NonNull TextView txtGasValue) {
    this.rootView = rootView;
    this.container = container;
    this.txtGas = txtGas;
    this.txtGasUnit = txtGasUnit;
    this.txtGasValue = txtGasValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPortraitThemeGasesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPortraitThemeGasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching needs it to be non-null.
    View root = inflater.inflate(R.layout.item_portrait_theme_gases, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPortraitThemeGasesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    RelativeLayout container = (RelativeLayout) rootView;

    // container needs no lookup, so a root that is not a RelativeLayout already failed the cast
    // above, before any id was checked.
    int id;
    missingId: {
      // Lookups stop at the first null, and that id is the one reported.
      id = R.id.txt_gas;
      TextView txtGas = ViewBindings.findChildViewById(rootView, id);
      if (txtGas == null) {
        break missingId;
      }

      id = R.id.txt_gas_unit;
      TextView txtGasUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtGasUnit == null) {
        break missingId;
      }

      id = R.id.txt_gas_value;
      TextView txtGasValue = ViewBindings.findChildViewById(rootView, id);
      if (txtGasValue == null) {
        break missingId;
      }

      // rootView and container are the same object, so both constructor arguments refer to one
      // view.
      return new ItemPortraitThemeGasesBinding((RelativeLayout) rootView, container, txtGas,
          txtGasUnit, txtGasValue);
    }
    // The message carries the full resource name of the first missing text view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
