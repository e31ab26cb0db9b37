/*
 * Binds MainActivity's views and click handlers after its layout is set: it looks up each id in
 * the source, casts the view and stores it in a field on the target. The five footer icons route
 * taps to fooderTransaction(View), the header menu button to menuClick and the close button to
 * menuClose. The same five icons are also gathered into the fooderImage array in id order 01 to
 * 05. unbind clears only the four view fields.
 */
package com.prirevia.android.activtiy;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.prirevia.android.R;

public class MainActivity$$ViewBinder<T extends com.prirevia.android.activtiy.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the field given in the description string if
    // the id is not in the layout, so a missing view shows up at bind time instead of as a later
    // null.
    view = finder.findRequiredView(source, R.id.fooder_background, "field 'fooderLayout'");
    target.fooderLayout = finder.castView(view, R.id.fooder_background, "field 'fooderLayout'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.menu_list_view, "field 'menuList'");
    target.menuList = finder.castView(view, R.id.menu_list_view, "field 'menuList'");
    view = finder.findRequiredView(source, R.id.fooder_icon_01, "method 'fooderTransaction'");
    // The debouncing listener lets only one of several rapid taps through, so a quick double tap
    // on a footer icon pushes one fragment, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The tapped view is passed on so the handler can branch on its id.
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
    view = finder.findRequiredView(source, R.id.fooder_icon_05, "method 'fooderTransaction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.fooderTransaction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header_menu, "method 'menuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // menuClick takes no arguments, so the clicked view is dropped here.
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
    // Array order follows ids 01 to 05, so index i lines up with fooderOn[i] and fooderOff[i] in
    // setFooder. These are the same views that got click listeners above.
    target.fooderImage = Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.fooder_icon_01, "field 'fooderImage'"), finder.<ImageView>findRequiredView(source, R.id.fooder_icon_02, "field 'fooderImage'"), finder.<ImageView>findRequiredView(source, R.id.fooder_icon_03, "field 'fooderImage'"), finder.<ImageView>findRequiredView(source, R.id.fooder_icon_04, "field 'fooderImage'"), finder.<ImageView>findRequiredView(source, R.id.fooder_icon_05, "field 'fooderImage'"));
  }

  /**
   * The click listeners stay attached to the views; only the target's references are cleared.
   */
  @Override public void unbind(T target) {
    target.fooderLayout = null;
    target.drawerLayout = null;
    target.menuList = null;
    target.fooderImage = null;
  }
}
