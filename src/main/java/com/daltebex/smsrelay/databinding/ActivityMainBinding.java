package com.daltebex.smsrelay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltebex.smsrelay.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button alarmPermissionBtn;

  @NonNull
  public final TextView alarmPermissionStatusTextView;

  @NonNull
  public final Button batteryOptimizationBtn;

  @NonNull
  public final TextView batteryOptimizationStatusTextView;

  @NonNull
  public final Button clearLogsBtn;

  @NonNull
  public final Button copyTokenBtn;

  @NonNull
  public final TextView fcmTokenTextView;

  @NonNull
  public final RecyclerView logRecyclerView;

  @NonNull
  public final Button startBtn;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final Button stopBtn;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull Button alarmPermissionBtn,
      @NonNull TextView alarmPermissionStatusTextView, @NonNull Button batteryOptimizationBtn,
      @NonNull TextView batteryOptimizationStatusTextView, @NonNull Button clearLogsBtn,
      @NonNull Button copyTokenBtn, @NonNull TextView fcmTokenTextView,
      @NonNull RecyclerView logRecyclerView, @NonNull Button startBtn,
      @NonNull TextView statusTextView, @NonNull Button stopBtn,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.alarmPermissionBtn = alarmPermissionBtn;
    this.alarmPermissionStatusTextView = alarmPermissionStatusTextView;
    this.batteryOptimizationBtn = batteryOptimizationBtn;
    this.batteryOptimizationStatusTextView = batteryOptimizationStatusTextView;
    this.clearLogsBtn = clearLogsBtn;
    this.copyTokenBtn = copyTokenBtn;
    this.fcmTokenTextView = fcmTokenTextView;
    this.logRecyclerView = logRecyclerView;
    this.startBtn = startBtn;
    this.statusTextView = statusTextView;
    this.stopBtn = stopBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alarmPermissionBtn;
      Button alarmPermissionBtn = ViewBindings.findChildViewById(rootView, id);
      if (alarmPermissionBtn == null) {
        break missingId;
      }

      id = R.id.alarmPermissionStatusTextView;
      TextView alarmPermissionStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (alarmPermissionStatusTextView == null) {
        break missingId;
      }

      id = R.id.batteryOptimizationBtn;
      Button batteryOptimizationBtn = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimizationBtn == null) {
        break missingId;
      }

      id = R.id.batteryOptimizationStatusTextView;
      TextView batteryOptimizationStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimizationStatusTextView == null) {
        break missingId;
      }

      id = R.id.clearLogsBtn;
      Button clearLogsBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearLogsBtn == null) {
        break missingId;
      }

      id = R.id.copyTokenBtn;
      Button copyTokenBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyTokenBtn == null) {
        break missingId;
      }

      id = R.id.fcmTokenTextView;
      TextView fcmTokenTextView = ViewBindings.findChildViewById(rootView, id);
      if (fcmTokenTextView == null) {
        break missingId;
      }

      id = R.id.logRecyclerView;
      RecyclerView logRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logRecyclerView == null) {
        break missingId;
      }

      id = R.id.startBtn;
      Button startBtn = ViewBindings.findChildViewById(rootView, id);
      if (startBtn == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.stopBtn;
      Button stopBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, alarmPermissionBtn,
          alarmPermissionStatusTextView, batteryOptimizationBtn, batteryOptimizationStatusTextView,
          clearLogsBtn, copyTokenBtn, fcmTokenTextView, logRecyclerView, startBtn, statusTextView,
          stopBtn, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
