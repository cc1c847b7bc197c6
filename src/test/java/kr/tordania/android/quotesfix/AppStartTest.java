/*
 * Checks what the app does on its first launch. The package's launcher intent must resolve to
 * LoginActivity. That activity is built through its whole lifecycle and given three seconds of
 * looper time before the tests inspect it. With no kept user, the sign-in form stays on screen and
 * nothing else starts; with a user already in the application's session, LoginActivity goes on to
 * MainActivity by itself.
 */
package kr.tordania.android.quotesfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import kr.tordania.android.quotesfix.activities.LoginActivity;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.User;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.UserVO;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Activity launch() throws Exception {
        QNFApplication app = (QNFApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserting the launcher component first makes both tests fail when the manifest's entry
        // point is not LoginActivity, rather than testing a screen the user never sees.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        // Three seconds of looper clock let delayed work posted during start run, so any
        // forwarding to MainActivity has already happened when the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller.get();
    }

    @Test
    public void startShowsTheSignInForm() throws Exception {
        Activity login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_signInButton).getVisibility());
        // getNextStartedActivity gives null when the activity started nothing, so this asserts
        // that login did not forward anywhere.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void startWithAKeptUserGoesOnToMain() throws Exception {
        User user = new User();
        user.Id = 7;
        user.Email = "kept@example.com";
        ((QNFApplication) RuntimeEnvironment.getApplication()).getUserSession().setUser(new UserVO(user, "secret1"));
        Activity login = launch();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
