package cn.dalbevia.marsroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.features.login.LoginActivity;
import cn.dalbevia.marsroom.features.welcome.SplashActivity;

public class AppStartTest extends JobTestBase {

    @Test
    public void splashWithoutAccountReachesLogin() {
        assertTrue(app instanceof MarsRoomApp);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(LoginActivity.class);
    }
}
