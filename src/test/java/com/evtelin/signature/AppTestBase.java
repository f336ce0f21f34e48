package com.evtelin.signature;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evtelin.signature.activity.WelcomeActivity;
import com.evtelin.signature.httptemporary.HttpUtil;
import com.evtelin.signature.httptemporary.OkHttpConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.StubServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in in-process and drives the app from its launcher, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        OkHttpConfig.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopServer() throws Exception {
        // The app's requests still in flight end against this server, so none fails into the next test.
        final Dispatcher dispatcher = dispatcher();
        if (dispatcher != null) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dispatcher.runningCallsCount() == 0;
                }
            });
        }
        server.stop();
    }

    /** The app's OkHttp dispatcher, or null before its first request. */
    private static Dispatcher dispatcher() throws Exception {
        Field instance = HttpUtil.class.getDeclaredField("mHttpUtil");
        instance.setAccessible(true);
        if (instance.get(null) == null) {
            return null;
        }
        Field client = HttpUtil.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(instance.get(null))).dispatcher();
    }

    /** Waits, without running the main looper, until no request of the app is in flight: their answers wait on the looper. */
    protected void awaitCalls() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (dispatcher() != null && dispatcher().runningCallsCount() > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the launcher activity, lets it route, and returns the screen it reaches. */
    protected Activity startApp() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        return next(welcome);
    }

    /** Starts the app, logs in on the login screen and returns the screen that opens (MainActivity). */
    protected Activity loginAs(String account, String password) {
        final Activity login = startApp();
        type(login, R.id.et_login_mobile_or_email, account);
        type(login, R.id.et_login_input_password, password);
        click(login, R.id.bt_login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login);
    }

    /** Builds the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on OkHttp threads). */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types account and password on the login screen, taps log in and waits for the answer: the screen finishes or a tip shows. */
    protected void submitLogin(final Activity login, String account, String password) {
        type(login, R.id.et_login_mobile_or_email, account);
        type(login, R.id.et_login_input_password, password);
        final int toasts = ShadowToast.shownToastCount();
        click(login, R.id.bt_login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() || ShadowToast.shownToastCount() > toasts;
            }
        });
    }
}
