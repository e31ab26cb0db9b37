package com.prirevia.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirevia.android.R;

/**
 * Pager over tutorial pages; the page count comes from the text ids, so setStringIds must be
 * called before the pager asks for getCount.
 */
public class TutoAdapter extends PagerAdapter {

    @Bind(R.id.tuto_text)
    TextView tutoText;

    @Bind(R.id.tuto_image)
    ImageView tutoImage;


    private int[] stringIds;
    /**
     * Holds five images; each page looks up its image by the same position as its text, so more
     * than five text ids fails at the sixth page.
     */
    private int[] imageIds = {
            R.mipmap.tutorial01,
            R.mipmap.tutorial02,
            R.mipmap.tutorial03,
            R.mipmap.tutorial04,
            R.mipmap.tutorial05
    };

    LayoutInflater layoutInflater = null;

    public TutoAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
    Sets the text resource ids shown on the pages.
     */
    public void setStringIds(int[] ids
    ) {
        this.stringIds = ids;
    }

    @Override
    public int getCount() {
        // Throws if setStringIds was never called, since stringIds starts out null.
        return this.stringIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = layoutInflater.inflate(R.layout.adapter_tuto, container, false);
        // Rebinds the shared fields to this page's views, so tutoText and tutoImage only refer to
        // the page most recently instantiated.
        ButterKnife.bind(this, view);
        tutoText.setText(this.stringIds[position]);
        tutoImage.setImageResource(imageIds[position]);
        container.addView(view);
        finishUpdate(container);
        // The inflated view itself is the page key, which is why isViewFromObject compares by
        // equality.
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
