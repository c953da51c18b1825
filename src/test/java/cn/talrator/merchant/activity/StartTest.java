/*
 * Checks the app's first-start path: WelcomeActivity starts GuideActivity, and the last guide page
 * leads on to LoginActivity. A second WelcomeActivity opened in the same test must go straight to
 * login, so whatever marks the first start has to outlast the first activity. A second test checks
 * that the login button with an empty phone only shows a toast and starts nothing.
 */
package cn.talrator.merchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.login.LoginActivity;
import cn.talrator.merchant.activity.welcome.GuideActivity;
import cn.talrator.merchant.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's start: the guide on a first start, the login screen after it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsGuideThenLoginAndNextStartGoesStraightToLogin() throws Exception {
        Activity welcome = Harness.open(WelcomeActivity.class);
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Harness.open(next);
        ViewPager pager = guide.findViewById(R.id.guideViewPager);
        // Jumps to the last page, and until(() -> true) gives the pager a turn to lay that page
        // out before its views are clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Harness.until(() -> true);
        ViewGroup page = (ViewGroup) pager;
        // Clicks every child the adapter accepts as a page view, testing each view against itself.
        // This reaches the last page's view without knowing its index among the pager's children.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (pager.getAdapter().isViewFromObject(page.getChildAt(i), page.getChildAt(i))) {
                page.getChildAt(i).performClick();
            }
        }
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // This runs in the same test, so whatever the first run stored is still there, and this
        // open must skip the guide.
        Activity again = Harness.open(WelcomeActivity.class);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesAnEmptyPhoneAndSendsNothing() throws Exception {
        LoginActivity login = Harness.open(LoginActivity.class);
        login.findViewById(R.id.im_now_login).performClick();
        assertEquals(login.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity gives null when nothing was started, so the empty phone is
        // refused before any navigation or request.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }
}
