package cn.dalbevia.marsroom.tools.toast;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.dalbevia.marsroom.JobTestBase;
import cn.dalbevia.marsroom.features.login.LoginActivity;

public class TopToastTest extends JobTestBase {

    @Test
    public void aToastQueuedInTheBackgroundShowsWhenTheAppComesBack() {
        clearToasts();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.pause().stop();
        TopToast.makeToast("Back again").show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(toastText());

        login.start().resume();
        awaitToast("Back again");
    }
}
