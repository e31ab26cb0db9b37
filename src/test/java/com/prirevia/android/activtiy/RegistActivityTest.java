/*
 * Robolectric tests start RegistActivity with the isRegist and isViewTuto extras and follow the
 * path through the tutorial pager, the skip and next buttons, and the registration web page.
 * launch builds a fully set-up activity from those two flags. shownImage reads the resource id
 * behind an ImageView's drawable, so dots can be compared with R.mipmap ids.
 */
package com.prirevia.android.activtiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirevia.android.Phone;
import com.prirevia.android.R;
import com.prirevia.android.fragment.regist.RegistFragment;
import com.prirevia.android.fragment.regist.TutoFragment;
import com.prirevia.android.util.SharedPreferenceUtil;
import com.prirevia.android.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    private RegistActivity launch(boolean regist, boolean viewTuto) {
        // Phone.app() supplies the context for the explicit intent; both flags travel as boolean
        // extras.
        Intent intent = new Intent(Phone.app(), RegistActivity.class)
                .putExtra("isRegist", regist).putExtra("isViewTuto", viewTuto);
        return Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
    }

    private static int shownImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tutorialPagesFollowedByRegistrationPage() {
        RegistActivity activity = launch(true, true);
        View root = Phone.shown(activity).getView();
        assertEquals(TutoFragment.class, Phone.shown(activity).getClass());
        TextView title = root.findViewById(R.id.title_text);
        Button skip = root.findViewById(R.id.skip_button);
        Button next = root.findViewById(R.id.next_button);
        ImageView dot3 = root.findViewById(R.id.tutorial_point3);

        assertEquals(activity.getString(R.string.tuto_title_1), title.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        // On the first page skip is shown and next is hidden; on the last page they swap.
        assertEquals(View.GONE, next.getVisibility());
        ((ViewPager) root.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        assertEquals(activity.getString(R.string.tuto_title_3), title.getText().toString());
        // The third dot is on only while its page is shown; moving to index 4 turns it back to the
        // plain dot.
        assertEquals(R.mipmap.dot_on, shownImage(dot3));
        ((ViewPager) root.findViewById(R.id.view_pager)).setCurrentItem(4, false);
        assertEquals(R.mipmap.dot, shownImage(dot3));
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // Ticking the checkbox writes is_view_tuto as false at once, before next is pressed.
        Phone.click(root.findViewById(R.id.checkbox));
        assertFalse(new SharedPreferenceUtil(activity).get("is_view_tuto", true));
        Phone.click(next);

        assertEquals(RegistFragment.class, Phone.shown(activity).getClass());
        // Exact equality: the registration URL is the host path followed directly by
        // Utils.postParam(activity) after the "?".
        assertEquals("https://www.sample-host.example/api/user_regist?" + Utils.postParam(activity),
                Phone.webPage(Phone.shown(activity).getView()));
    }

    @Test
    public void skipGoesToMainScreenWhenNotRegistering() {
        RegistActivity activity = launch(false, true);
        View root = Phone.shown(activity).getView();
        // When not registering, the next button is labelled with tuto_to_home.
        assertEquals(activity.getString(R.string.tuto_to_home),
                ((Button) root.findViewById(R.id.next_button)).getText().toString());

        // Skip starts MainActivity and finishes this activity instead of showing the registration
        // page.
        Phone.click(root.findViewById(R.id.skip_button));

        assertEquals(MainActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTutorialRegistrationPageOpensDirectly() {
        RegistActivity activity = launch(true, false);
        String page = Phone.webPage(Phone.shown(activity).getView());

        // Without the tutorial the registration page opens at once, and its query must begin with
        // this device's uid.
        assertTrue(page, page.startsWith("https://www.sample-host.example/api/user_regist?uid=" + Utils.getUUID(activity) + "&"));
        // The query ends with lang=ja, the encoded device info, and lat and lon both 0.0 in this
        // setup.
        assertTrue(page, page.endsWith("&lang=ja&device=" + Uri.encode(Utils.deviceInfo()) + "&lat=0.0&lon=0.0"));
    }
}
