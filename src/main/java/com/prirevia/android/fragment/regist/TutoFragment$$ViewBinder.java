/*
 * Connects TutoFragment's fields and handlers to its layout. It stores the pager, the title, both
 * buttons and five point images. It routes debounced clicks to nextAction or skipAction and
 * forwards checkbox changes to chengeCheck. Unbind nulls the stored fields.
 */
package com.prirevia.android.fragment.regist;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prirevia.android.R;

public class TutoFragment$$ViewBinder<T extends com.prirevia.android.fragment.regist.TutoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.title_text, "field 'tutoTitle'");
    target.tutoTitle = finder.castView(view, R.id.title_text, "field 'tutoTitle'");
    view = finder.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'nextAction'");
    target.nextButton = finder.castView(view, R.id.next_button, "field 'nextButton'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap does not call nextAction twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.nextAction();
      }
    });
    view = finder.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'skipAction'");
    target.skipButton = finder.castView(view, R.id.skip_button, "field 'skipButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.skipAction();
      }
    });
    // The checkbox is looked up only to attach its listener and is not kept in a field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.checkbox, "method 'chengeCheck'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0,
        boolean p1
      ) {
        // p1 is the box's new checked state.
        target.chengeCheck(p1);
      }
    });
    // The array follows the order tutorial_point1 to tutorial_point5, so index 0 is the first
    // page's dot; setPoint relies on this order.
    target.pointImages = ButterKnife.Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.tutorial_point1, "field 'pointImages'"), 
        finder.<ImageView>findRequiredView(source, R.id.tutorial_point2, "field 'pointImages'"), 
        finder.<ImageView>findRequiredView(source, R.id.tutorial_point3, "field 'pointImages'"), 
        finder.<ImageView>findRequiredView(source, R.id.tutorial_point4, "field 'pointImages'"), 
        finder.<ImageView>findRequiredView(source, R.id.tutorial_point5, "field 'pointImages'")
    );
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tutoTitle = null;
    target.nextButton = null;
    target.skipButton = null;
    target.pointImages = null;
  }
}
