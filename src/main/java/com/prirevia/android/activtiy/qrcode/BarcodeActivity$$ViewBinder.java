/*
 * Wires a BarcodeActivity's layout views into its fields and click handlers. bind looks up each
 * required view by id from source and assigns drawerLayout, menuList and the five-element
 * fooderImage array. It also attaches debouncing listeners that send clicks on four footer icons,
 * the header menu and the menu close button to the activity. unbind clears only the three view
 * fields, so the listeners stay attached to the views.
 */
package com.prirevia.android.activtiy.qrcode;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prirevia.android.R;

public class BarcodeActivity$$ViewBinder<T extends BarcodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is absent from
    // source.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.menu_list_view, "field 'menuList'");
    target.menuList = finder.castView(view, R.id.menu_list_view, "field 'menuList'");
    // Footer icons 01 to 04 all call fooderTransaction with the clicked view, so the handler tells
    // them apart only by view id.
    view = finder.findRequiredView(source, R.id.fooder_icon_01, "method 'fooderTransaction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.fooderTransaction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fooder_icon_02, "method 'fooderTransaction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.fooderTransaction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fooder_icon_03, "method 'fooderTransaction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.fooderTransaction(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fooder_icon_04, "method 'fooderTransaction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.fooderTransaction(p0);
      }
    });
    // menuClick takes no argument, so the clicked view p0 is dropped here and for menu_close.
    view = finder.findRequiredView(source, R.id.header_menu, "method 'menuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.menuClick();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_close, "method 'menuClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.menuClose();
      }
    });
    // Array order follows ids 01 to 05, which is the index setFooder uses to pair each icon with
    // fooderOn and fooderOff. Icon 05 is looked up here but gets no click listener above.
    target.fooderImage = ButterKnife.Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.fooder_icon_01, "field 'fooderImage'"),
        finder.<ImageView>findRequiredView(source, R.id.fooder_icon_02, "field 'fooderImage'"),
        finder.<ImageView>findRequiredView(source, R.id.fooder_icon_03, "field 'fooderImage'"),
        finder.<ImageView>findRequiredView(source, R.id.fooder_icon_04, "field 'fooderImage'"),
        finder.<ImageView>findRequiredView(source, R.id.fooder_icon_05, "field 'fooderImage'")
    );
  }

  @Override public void unbind(T target) {
    target.drawerLayout = null;
    target.menuList = null;
    target.fooderImage = null;
  }
}
