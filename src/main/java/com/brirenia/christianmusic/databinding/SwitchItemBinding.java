/*
 * Gives typed access to the switch_item layout, whose RelativeLayout root holds a single
 * SwitchCompat. The inflate methods load and optionally attach the layout, then bind finds the
 * switch by id and throws, naming that id, if it is absent.
 */
package com.brirenia.christianmusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirenia.christianmusic.R;

public final class SwitchItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchCompat drawerAlarmSwitch;

  private SwitchItemBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat drawerAlarmSwitch) {
    this.rootView = rootView;
    this.drawerAlarmSwitch = drawerAlarmSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchItemBinding bind(@NonNull View rootView) {
    // With only one required child, a plain if takes the place of the labeled break block used
    // when there are several lookups.
    int id = R.id.drawer_alarm_switch;
    SwitchCompat drawerAlarmSwitch = ViewBindings.findChildViewById(rootView, id);
    if (drawerAlarmSwitch == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root itself becomes the RelativeLayout field; a root of any other type fails this cast.
    return new SwitchItemBinding((RelativeLayout) rootView, drawerAlarmSwitch);
  }
}
