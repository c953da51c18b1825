package cn.talrator.merchant;

import android.app.Activity;
import android.content.Intent;

import cn.talrator.merchant.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The app's start here: Robolectric is its host. Starts the stub server, launches WelcomeActivity,
 * follows the screens it opens and prints the one it reaches with its visible texts.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Harness.server();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next;
        while ((next = Shadows.shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Harness.open(next);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(Harness.texts(screen));
    }
}
