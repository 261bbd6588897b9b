/*
 * Robolectric tests for the main activity's launch. With no user signed in, it must start
 * LoginActivity and finish itself. With a user signed in, it must survive being recreated while a
 * storage permission request is still open.
 */
package in.app.symphony.symphonychat;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.LoginandRegister.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void signedOutStartOpensLogin() {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        TestSupport.idle();
        Intent next = TestSupport.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // More than two texts shows that the login layout was really inflated, not just started.
        assertTrue(TestSupport.texts(login.getWindow().getDecorView()).size() > 2);
    }

    @Test
    public void turningThePhoneWhileAskedForStorageKeepsHome() {
        TestSupport.signIn("me", "Mia");
        ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        // The first start's storage request is still open, so the new instance's request is cancelled.
        controller.recreate();
        TestSupport.idle();
        // The recreated instance, the one returned by get after recreate, must stay open after
        // idle.
        assertFalse(controller.get().isFinishing());
    }
}
