package in.app.symphony.symphonychat;

import com.facebook.FacebookSdk;

import java.util.concurrent.Executor;

/**
 * The application under test (robolectric.properties): the app itself, with the Facebook SDK's
 * background requests (app settings, install events) dropped, so that no test reaches its servers.
 */
public class TestSymphonyChat extends SymphonyChat {
    @Override
    public void onCreate() {
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        super.onCreate();
    }
}
