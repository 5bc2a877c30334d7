package re.touchwa.moreschi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import re.touchwa.moreschi.activity.SplashActivity;

/** The README's start command: launches the app against the backend replacement and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch(SplashActivity.class);
        System.out.println("Screen: " + runner.activity.getClass().getSimpleName());
        for (String text : runner.texts()) System.out.println("  " + text);
        runner.server.stop();
    }
}
