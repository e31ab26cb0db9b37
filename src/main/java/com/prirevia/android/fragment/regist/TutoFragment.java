/*
 * Runs a five-page tutorial in a ViewPager, showing a title for each page and highlighting one of
 * five dots for the current page. Each page change calls setPoint, which also swaps the skip
 * button for the next button on the last page. Both buttons lead to nextView. nextView opens
 * RegistFragment, or returns to MainActivity when the arguments say not to register. A checkbox
 * stores in shared preferences whether the tutorial should be shown again.
 */
package com.prirevia.android.fragment.regist;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.prirevia.android.R;
import com.prirevia.android.activtiy.MainActivity;
import com.prirevia.android.adapter.TutoAdapter;
import com.prirevia.android.util.GAUtils;
import com.prirevia.android.util.L;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;

public class TutoFragment extends Fragment {
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.title_text)
    TextView tutoTitle;
    @Bind(R.id.next_button)
    Button nextButton;
    @Bind(R.id.skip_button)
    Button skipButton;
    /**
     * Holds one title per page, indexed by page position, and must have the same length as
     * itemCount.
     */
    int[] titleIds = {R.string.tuto_title_1,R.string.tuto_title_2,R.string.tuto_title_3,R.string.tuto_title_4,R.string.tuto_title_5};
    @Bind({R.id.tutorial_point1,R.id.tutorial_point2,R.id.tutorial_point3,R.id.tutorial_point4,R.id.tutorial_point5})
    ImageView[] pointImages;
    /**
     * Must match the five texts, titles and point images, since setPoint indexes all of them up to
     * itemCount - 1.
     */
    int itemCount = 5;
    SharedPreferenceUtil mSp;

    @OnCheckedChanged(R.id.checkbox)
    void chengeCheck(boolean check){
        L.d("check:"+check);
        // Stores the inverse: ticking the box saves is_view_tuto as false.
        mSp.set("is_view_tuto",!check);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_tuto, container, false);
        ButterKnife.bind(this, rootView);
        TutoAdapter adapter = new TutoAdapter(getActivity().getApplicationContext());
        adapter.setStringIds(new int[]{R.string.tuto_text_1, R.string.tuto_text_2, R.string.tuto_text_3, R.string.tuto_text_4, R.string.tuto_text_5});
        mSp = new SharedPreferenceUtil(getActivity().getApplicationContext());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {

                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  L.d("p:" + position);
                                                  setPoint(position);
                                              }
                                          }
        );
        // Paints the dots, title and buttons for page 0 right away, before any page change is
        // reported.
        setPoint(0);
        GAUtils.sendScreen(getActivity(), "sc_launch_tutorial");
        // Only when arguments are present with regist false does the button get relabelled to go
        // home; with no arguments it keeps its layout text.
        if(getArguments()!=null
                && getArguments().getBoolean("regist",false)==false) {
            nextButton.setText(R.string.tuto_to_home);
        }
        return rootView;
    }

    private void setPoint(int currentIndex){

        for(int i=0;i<itemCount;i++){
            if(i==currentIndex){
                // dot_on marks the current page, and every other index gets the plain dot.
                pointImages[i].setImageResource(R.mipmap.dot_on);
            }else{
                pointImages[i].setImageResource(R.mipmap.dot);
            }
        }
        tutoTitle.setText(titleIds[currentIndex]);
        // With itemCount 5, page 4 gives 4 + 1 == 5, so only on that page does the next button
        // show while skip hides.
        if(currentIndex+1==itemCount){
            nextButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
        }else{
            nextButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.next_button)
    void nextAction(){
        nextView();
    }

    @OnClick(R.id.skip_button)
    void skipAction(){
        // Skip only adds an analytics click event; after that it takes the same path as next.
        GAUtils.sendClickAction(getActivity(), "bt_launch_tutorial_skip");

        nextView();
    }

    private void nextView(){
        // Missing arguments are treated like regist true, so the user goes on to registration.
        if(getArguments()==null) {
            L.d("getArguments null");
            RegistFragment fragment = new RegistFragment();
            Utils.nextFragment(fragment, RegistFragment.class.getName(), getFragmentManager());
        }else{
            L.d("getArguments");

            if (getArguments().getBoolean("regist",false)) {
                L.d("regist true");
                RegistFragment fragment = new RegistFragment();
                Utils.nextFragment(fragment, RegistFragment.class.getName(), getFragmentManager());
            } else {
                L.d("regist false");
                // Opens MainActivity and finishes the current activity, so back does not return to
                // the tutorial.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }

        }
    }
}
