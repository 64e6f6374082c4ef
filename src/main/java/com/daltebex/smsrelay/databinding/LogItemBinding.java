package com.daltebex.smsrelay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltebex.smsrelay.R;

public final class LogItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView logMessage;

  @NonNull
  public final TextView logTimestamp;

  private LogItemBinding(@NonNull LinearLayout rootView, @NonNull TextView logMessage,
      @NonNull TextView logTimestamp) {
    this.rootView = rootView;
    this.logMessage = logMessage;
    this.logTimestamp = logTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.log_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.logMessage;
      TextView logMessage = ViewBindings.findChildViewById(rootView, id);
      if (logMessage == null) {
        break missingId;
      }

      id = R.id.logTimestamp;
      TextView logTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (logTimestamp == null) {
        break missingId;
      }

      return new LogItemBinding((LinearLayout) rootView, logMessage, logTimestamp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
