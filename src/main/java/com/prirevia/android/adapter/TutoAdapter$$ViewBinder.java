/*
 * Copies the views with ids tuto_text and tuto_image from the given source into the adapter's
 * tutoText and tutoImage fields, and sets both back to null on unbind.
 */
package com.prirevia.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirevia.android.R;

// Generated code from Butter Knife. Do not modify!
public class TutoAdapter$$ViewBinder<T extends TutoAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if source has no view with this id; the quoted text names the field
    // in that failure message.
    view = finder.findRequiredView(source, R.id.tuto_text, "field 'tutoText'");
    target.tutoText = finder.castView(view, R.id.tuto_text, "field 'tutoText'");
    view = finder.findRequiredView(source, R.id.tuto_image, "field 'tutoImage'");
    target.tutoImage = finder.castView(view, R.id.tuto_image, "field 'tutoImage'");
  }

  @Override public void unbind(T target) {
    target.tutoText = null;
    target.tutoImage = null;
  }
}
