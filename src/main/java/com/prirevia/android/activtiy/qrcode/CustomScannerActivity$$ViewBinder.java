/*
 * Connects a CustomScannerActivity's drawer, menu list and footer icon views to its fields, and
 * hooks click handlers onto the footer icons and the header menu and close buttons. bind looks up
 * each view by id in the source and stores it in a target field or wires a debounced listener that
 * calls back into the target. unbind clears only the three view fields. The fifth footer icon is
 * put into the icon array but gets no click listener.
 */
package com.prirevia.android.activtiy.qrcode;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prirevia.android.R;

public class CustomScannerActivity$$ViewBinder<T extends CustomScannerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the source has no view with the given id, so every id used here
   * must exist in the bound layout. The description string names the field or method in that
   * failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.menu_list_view, "field 'menuList'");
    target.menuList = finder.castView(view, R.id.menu_list_view, "field 'menuList'");
    // All four footer icons call the same fooderTransaction. It receives the clicked view, so the
    // target can tell the icons apart by id.
    view = finder.findRequiredView(source, R.id.fooder_icon_01, "method 'fooderTransaction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.fooderTransaction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fooder_icon_02, "method 'fooderTransaction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.fooderTransaction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fooder_icon_03, "method 'fooderTransaction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.fooderTransaction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fooder_icon_04, "method 'fooderTransaction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.fooderTransaction(p0);
        }
      });
    // menuClick takes no arguments, so the clicked view is dropped.
    view = finder.findRequiredView(source, R.id.header_menu, "method 'menuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.menuClick();
        }
      });
    view = finder.findRequiredView(source, R.id.menu_close, "method 'menuClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.menuClose();
        }
      });
    // The array is filled in id order 01 to 05, so index i holds fooder_icon_0(i+1). The views for
    // 01 to 04 are looked up again here and are the same ones given listeners above.
    target.fooderImage = ButterKnife.Finder.arrayOf(
      (ImageView) finder.findRequiredView(source, R.id.fooder_icon_01, "field 'fooderImage'"),
      (ImageView) finder.findRequiredView(source, R.id.fooder_icon_02, "field 'fooderImage'"),
      (ImageView) finder.findRequiredView(source, R.id.fooder_icon_03, "field 'fooderImage'"),
      (ImageView) finder.findRequiredView(source, R.id.fooder_icon_04, "field 'fooderImage'"),
      (ImageView) finder.findRequiredView(source, R.id.fooder_icon_05, "field 'fooderImage'")
    );
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.drawerLayout = null;
    target.menuList = null;
    target.fooderImage = null;
  }
}
