/*
 * Robolectric tests that drive the launcher's home screen through the shared Phone helper and
 * check its panels through static fields on the fragments and through what the activity started. A
 * MockWebServer answers the feed, news-source database and weather requests. The system properties
 * firebase.database.url and weather.url point the app at that server, and both are cleared around
 * each test. The helpers work together: until polls a condition while idling the looper, feed and
 * feedList reach into nested fragments, and swipe and settle turn finger drags into panel state
 * changes. startPastWalkthrough must write its preference before the activity starts.
 */
package zennotec.launcher.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennotec.launcher.jarvis.Phone.doubleTap;
import static zennotec.launcher.jarvis.Phone.homeView;
import static zennotec.launcher.jarvis.Phone.tap;
import static zennotec.launcher.jarvis.Phone.texts;
import static zennotec.launcher.jarvis.Phone.touch;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import zennotec.launcher.jarvis.jarviswidgets.TimeWeatherWidget;
import zennotec.launcher.jarvis.jarviswidgets.ZoomInCalendarFrag;
import zennotec.launcher.jarvis.recievers.MyAccService;
import zennotec.launcher.jarvis.settings.SettingsPage;
import zennotec.launcher.jarvis.utils.ArrayHelper;

/** Home's panels and gestures: news, drawer, search, settings, lock, top widget, walkthrough, pulse. */
@RunWith(RobolectricTestRunner.class)
public class HomePanelsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and tearDown
     * shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void fresh() {
        // A database URL left over from an earlier test in the same JVM would send the sources
        // dialog to a dead server. The first pass of unreachableDatabaseLeavesSourcesDialogEmpty
        // depends on no URL being set.
        System.clearProperty("firebase.database.url");
    }

    @After
    public void tearDown() throws Exception {
        // Clears both properties that tests set, so the next test starts with neither the database
        // nor the weather endpoint configured.
        System.clearProperty("firebase.database.url");
        System.clearProperty("weather.url");
        server.shutdown();
    }

    /**
     * Builds an RSS 2.0 document from arguments taken in pairs, a title followed by its link, and
     * gives each item the same fixed pubDate. For example, rss("A", "u") gives one item, and no
     * arguments give a channel with no items.
     */
    private static String rss(String... titleLinks) {
        StringBuilder items = new StringBuilder();
        // Steps by two and reads i + 1, so an odd argument count throws on the last title.
        for (int i = 0; i < titleLinks.length; i += 2) {
            items.append("<item><title>").append(titleLinks[i]).append("</title><link>").append(titleLinks[i + 1])
                    .append("</link><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item>");
        }
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>t</title>" + items + "</channel></rss>";
    }

    /**
     * Checks the condition before each idle, so a condition that already holds costs no time. On
     * timeout it returns without failing, and callers assert afterwards. With millis 2500 there
     * are at most 25 steps of 100 ms.
     */
    private static void until(BooleanSupplier done, long millis) {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            Phone.idle(100);
        }
    }

    private static Fragment feed() {
        // The feed sits two fragment managers deep: HomeFragment holds "feed_wrapper", which holds
        // "feed_big". A null wrapper means the feed is closed.
        Fragment wrapper = Phone.page(HomeFragment.class).getChildFragmentManager().findFragmentByTag("feed_wrapper");
        return wrapper == null ? null : wrapper.getChildFragmentManager().findFragmentByTag("feed_big");
    }

    /** Taps the news icon and waits for the feed's poll (every 2 s) to show articles, or the time to pass. */
    private static RecyclerView openFeed(long millis) {
        // A plain click is enough here because the icon's listener opens the feed; no touch
        // through the window is needed.
        homeView(R.id.news_icon).performClick();
        return feedList(millis);
    }

    private static RecyclerView feedList(long millis) {
        // feed() is called again on every check because the fragment can appear while the wait is
        // running. The list counts only once it has at least one laid-out child.
        until(() -> feed() != null && feed().getView() != null
                && ((RecyclerView) feed().requireView().findViewById(R.id.recyclerView)).getChildCount() > 0, millis);
        // Returns the list even after a timeout, so tests can assert that it stayed empty or
        // hidden. requireView throws if the feed never appeared at all.
        return feed().requireView().findViewById(R.id.recyclerView);
    }

    /** Empty home space: left of the ring, below the top widget. */
    private static float emptyY() {
        // 80 px below the top of the bottom container, with the x chosen by callers, lands on
        // space that no icon or widget covers.
        return homeView(R.id.bottom_container).getTop() + 80;
    }

    private static GuideView guide() {
        // The guide is attached straight to the decor view of the activity held by
        // Phone.controller, so only that view's direct children are searched, and the first match
        // is returned.
        ViewGroup decor = (ViewGroup) Phone.controller.get().getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** The walkthrough done, so no guide lies over home and touches through the window reach it. */
    private static MainActivity startPastWalkthrough() {
        // commit rather than apply writes the flag before the activity and its fragments read it
        // while starting.
        MainActivity.getSharedPreferences(Phone.context()).edit().putBoolean("home_frag_intro_done", true).commit();
        return Phone.start();
    }

    /** A finger drag through the activity's window at view's middle, from y0 of view by dy, over 160 ms. */
    private static void swipe(View view, float y0, float dy) {
        int[] at = new int[2];
        // The window location shifts view-local coordinates into the root view's space, because
        // touches are sent to the root and must pass through normal hit testing.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + y0;
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of dy / 10 each, 16 ms apart. For example, dy = -800 moves the finger up 80 px
        // per step and ends 800 px above the start.
        for (int i = 1; i <= 10; i++) {
            Phone.idle(16);
            touch(view.getRootView(), MotionEvent.ACTION_MOVE, x, y + i * dy / 10);
        }
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y + dy);
    }

    /** Robolectric draws no frames, so the drawer's settling (computeScroll) is stepped here. */
    private static void settle(SlidingUpPanelLayout.PanelState state) {
        // Up to 60 steps of 16 ms, about a second, and it stops early once the state is reached.
        // The closing assertion reports the state the panel got stuck in.
        for (int i = 0; i < 60 && HomeFragment.sliding_layout.getPanelState() != state; i++) {
            Phone.idle(16);
            HomeFragment.sliding_layout.computeScroll();
        }
        assertEquals(state, HomeFragment.sliding_layout.getPanelState());
    }

    /**
     * J9: the news icon opens the feed of the stored source, read in the encoding it declares; while it
     * loads, a tap over a slot under it starts nothing; an article's row opens its link; refresh reads
     * the feed again; back closes.
     */
    @Test
    public void j9NewsIconShowsFeedArticleOpensBackCloses() {
        // The latch holds the server thread inside dispatch, so the feed stays in its loading
        // state until the test releases it.
        CountDownLatch fetch = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                fetch.await();
                return new MockResponse().setBody(rss("Café story", "https://news.example/1", "Second story", "https://news.example/2"));
            }
        });
        MainActivity activity = startPastWalkthrough();
        Constants.setNewsSource(activity, "Mock News", server.url("/rss.xml").toString());
        // No article can arrive while the latch holds, so this wait runs out, and the list is
        // hidden during loading.
        RecyclerView list = openFeed(2500);
        assertEquals(View.GONE, list.getVisibility());
        // A home slot that lies under the open feed. Tapping its centre through the root checks
        // that the overlay takes the touch.
        View slot = Phone.slot(Phone.home().indexOf(Constants.TAG_APP + "//com.whatsapp//com.whatsapp.Main"));
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        tap(slot.getRootView(), at[0] + slot.getWidth() / 2f, at[1] + slot.getHeight() / 2f);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Releases the held response, so the feed's next poll can fill the list.
        fetch.countDown();
        until(() -> list.getChildCount() > 0, 6000);
        // Even after the open and several 2 s polls, the server has seen only one request, so the
        // polls wait on the fetch already in flight rather than starting new ones.
        assertEquals(1, server.getRequestCount());
        assertTrue(MainActivity.newsShowing);
        assertEquals(View.VISIBLE, HomeFragment.fragmentsContainer.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(texts(list).contains("Café story"));
        TextView disclaim = feed().requireView().findViewById(R.id.disclaim_text);
        assertEquals(activity.getString(R.string.content_source) + " : Mock News", disclaim.getText().toString());

        // The second row maps to the second pair passed to rss, so its link is the one expected in
        // the started intent.
        list.getChildAt(1).findViewById(R.id.single_list).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/2", view.getDataString());

        feed().requireView().findViewById(R.id.refresh_icon).performClick();
        Phone.idle(600);
        // After a refresh the list is read again through feedList, and the request count rising to
        // 2 shows that a new fetch was made.
        assertEquals(2, feedList(6000).getAdapter().getItemCount());
        assertEquals(2, server.getRequestCount());

        // Back must remove the wrapper fragment, hide the fragments container and bring the swipe
        // catcher back.
        activity.onBackPressed();
        Phone.idle(500);
        assertFalse(MainActivity.newsShowing);
        assertNull(Phone.page(HomeFragment.class).getChildFragmentManager().findFragmentByTag("feed_wrapper"));
        assertEquals(View.GONE, HomeFragment.fragmentsContainer.getVisibility());
        assertEquals(View.VISIBLE, HomeFragment.swipeCatcher.getVisibility());
    }

    /** A feed that answers 500 or closes the connection leaves the panel without articles and says so. */
    @Test
    public void feedThatCannotBeFetchedLeavesPanelEmpty() {
        // Queued in order: the first open gets a 500, and the second gets a connection dropped
        // after the request.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true); // okhttp's retry after the disconnect gets a 404
        MainActivity activity = Phone.start();
        Constants.setNewsSource(activity, "Broken", server.url("/rss.xml").toString());
        // Each pass opens, checks and closes the feed, so pass i uses the (i + 1)th queued
        // failure. The count check only needs more than i requests because retries can add some.
        for (int i = 0; i < 2; i++) {
            RecyclerView list = openFeed(5000);
            assertTrue(server.getRequestCount() > i);
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(View.GONE, list.getVisibility());
            // The progress bar must be hidden after a failure, not left spinning.
            assertEquals(View.GONE, feed().requireView().findViewById(R.id.pr_bar).getVisibility());
            assertEquals(activity.getString(R.string.feed_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(MainActivity.newsShowing);
            activity.onBackPressed();
            Phone.idle(500);
        }
    }

    /**
     * J10 and the "name---url" rule: the settings icon lists the database's sources; choosing one
     * stores it, and the next open of the feed reads that source's name and url.
     */
    @Test
    public void j10NewsSourcesDialogListsAndChoosingOneFeedsNextOpen() throws Exception {
        // Two sources keyed "a" and "b". Only the Germany entry points at this server; the other's
        // url is never fetched.
        String sources = "{\"a\":{\"content_from\":\"Second Daily\",\"url\":\"" + server.url("/second.xml")
                + "\",\"language\":\"German\",\"country\":\"Germany\"},\"b\":{\"content_from\":\"Alpha Times\","
                + "\"url\":\"x\",\"language\":\"English\",\"country\":\"Austria\"}}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routes by path, so the order of requests does not change the answers. Any other
                // path, including the first source, gets a 404.
                switch (request.getPath()) {
                    case "/db/News.json": return new MockResponse().setBody(sources);
                    case "/second.xml": return new MockResponse().setBody(rss("Chosen story", "https://second.example/1"));
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        // The app adds News.json under this base, which gives the /db/News.json path the
        // dispatcher answers.
        System.setProperty("firebase.database.url", server.url("/db").toString());
        String second = server.url("/second.xml").toString();
        MainActivity activity = Phone.start();
        Constants.setNewsSource(activity, "First", server.url("/first.xml").toString());
        // /first.xml answers 404, so this open waits its full time with an empty list. The
        // settings icon is still reachable.
        openFeed(2500);
        feed().requireView().findViewById(R.id.settings_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.news_dialog_container);
        // Rows come from an async database read, so the test waits until both have been added.
        until(() -> rows.getChildCount() > 1, 3000);
        // Sorted by country: Austria, then Germany.
        assertEquals(2, rows.getChildCount());
        assertEquals(List.of(activity.getString(R.string.country_str) + "  - Germany",
                activity.getString(R.string.language_str) + "  - German",
                activity.getString(R.string.content_source) + "  - Second Daily"), texts(rows.getChildAt(1)));
        rows.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        // The choice is stored as name, then "---", then url, which is the form the feed splits
        // again on its next open.
        assertEquals("Second Daily---" + second, Constants.getNewsSource(activity));

        activity.onBackPressed();
        Phone.idle(500);
        RecyclerView list = openFeed(8000);
        // takeRequest gives requests in arrival order: the first feed, then the database, then the
        // chosen feed on reopening.
        assertEquals(List.of("/first.xml", "/db/News.json", "/second.xml"), List.of(server.takeRequest().getPath(),
                server.takeRequest().getPath(), server.takeRequest().getPath()));
        assertTrue(texts(list).contains("Chosen story"));
        TextView disclaim = feed().requireView().findViewById(R.id.disclaim_text);
        assertEquals(activity.getString(R.string.content_source) + " : Second Daily", disclaim.getText().toString());
    }

    /** Without a database URL, or when the database answers 500, the sources dialog stays empty. */
    @Test
    public void unreachableDatabaseLeavesSourcesDialogEmpty() {
        // Queued in order: the feed gets its articles, and the only database request gets a 500.
        server.enqueue(new MockResponse().setBody(rss("Story", "https://news.example/1")));
        server.enqueue(new MockResponse().setResponseCode(500));
        MainActivity activity = Phone.start();
        Constants.setNewsSource(activity, "Mock", server.url("/rss.xml").toString());
        openFeed(8000);
        String saved = Constants.getNewsSource(activity);
        for (int i = 0; i < 2; i++) {
            // The first pass has no database URL and so makes no request. Only the second pass
            // sets it and uses the queued 500.
            if (i == 1) {
                System.setProperty("firebase.database.url", server.url("/db").toString());
            }
            feed().requireView().findViewById(R.id.settings_icon).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Phone.idle(2000);
            assertTrue(dialog.isShowing());
            assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.news_dialog_container)).getChildCount());
            dialog.dismiss();
        }
        // Two requests in all, the feed and one database read, which confirms that the first pass
        // made no call.
        assertEquals(2, server.getRequestCount());
        // An empty dialog must not change the stored source.
        assertEquals(saved, Constants.getNewsSource(activity));
    }

    /** J13: dragging the bottom handle up opens the app drawer; back and a downward drag on its arrow bar close it. */
    @Test
    public void j13SlideBottomPanelUpOpensDrawer() {
        MainActivity activity = startPastWalkthrough();
        SlidingUpPanelLayout sliding = HomeFragment.sliding_layout;
        View container = homeView(R.id.all_apps_fragment_container), handle = homeView(R.id.drag_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, sliding.getPanelState());
        // Starts 20 px below the handle's top and drags up by 80 % of the layout's height, far
        // enough for the panel to settle expanded rather than fall back.
        swipe(handle, 20, -0.8f * sliding.getHeight());
        settle(SlidingUpPanelLayout.PanelState.EXPANDED);
        // A translation of 0 means the drawer's container sits at its laid-out place and is not
        // offset down.
        assertEquals(0f, container.getTranslationY(), 0.5f);
        Fragment drawer = Phone.page(HomeFragment.class).getChildFragmentManager().findFragmentByTag("all_apps_frag");
        assertTrue(drawer instanceof AllAppsFragment);
        assertTrue(AllAppsFragment.recyler_view.isShown());
        int[] at = new int[2];
        container.getLocationInWindow(at);
        // The drawer's top must end in the top quarter of the layout, so the panel really covers
        // the screen.
        assertTrue("drawer top " + at[1], at[1] < sliding.getHeight() / 4);

        activity.onBackPressed();
        settle(SlidingUpPanelLayout.PanelState.COLLAPSED);
        swipe(handle, 20, -0.8f * sliding.getHeight());
        settle(SlidingUpPanelLayout.PanelState.EXPANDED);
        // The same handle dragged down by the same distance closes the panel again.
        swipe(handle, 20, 0.8f * sliding.getHeight());
        settle(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * J14: the search pill and a pull-down of the top panel open global search; typing finds an app,
     * its row starts it and it shows among the recent searches; back and an upward drag close the panel.
     */
    @Test
    public void j14SearchPillAndPullDownFindAndStartApps() {
        MainActivity activity = startPastWalkthrough();
        HomeFragment.search_text.performClick();
        Phone.idle(500);
        // Clicking the pill must move focus into the search field, so that typing goes there.
        assertTrue(GlobalSearchFrag.search_edit.hasFocus());
        // Typing "chro" must narrow the results to a single app row.
        GlobalSearchFrag.search_edit.setText("chro");
        Phone.idle(200);
        RecyclerView results = ((View) GlobalSearchFrag.search_edit.getParent()).findViewById(R.id.search_results);
        assertEquals(List.of("Chrome"), texts(results));
        results.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.chrome.Main", started.getComponent().getClassName());
        assertEquals(List.of("com.android.chrome//com.google.android.apps.chrome.Main"),
                new ArrayHelper(activity).getArray("recent_search_apps"));
        Phone.idle(200);
        RecyclerView recent = RecentSearchFragment.mainlay.findViewById(R.id.recent_list);
        assertEquals(List.of("Chrome"), texts(recent));

        // Back closes it and clears the query; a downward pull on home opens it again, an upward drag closes it.
        activity.onBackPressed();
        Phone.idle(500);
        // Back both closes the panel and clears the query.
        assertEquals("", GlobalSearchFrag.search_edit.getText().toString());
        View top = homeView(R.id.top_drag_view);
        // A translation equal to minus the view's height puts the top panel just above the screen,
        // which is its closed position.
        assertEquals(-top.getHeight(), top.getTranslationY(), 0.5f);
        assertEquals(0f, RecentSearchFragment.mainlay.getAlpha(), 0.01f);
        int height = HomeFragment.dragTopLayout.getHeight();
        // Pulls from a quarter of the layout's height down by two thirds of it. With height 900
        // that is from 225 down 600 px.
        swipe(HomeFragment.dragTopLayout, height / 4f, height / 1.5f);
        Phone.idle(500);
        assertEquals(0f, top.getTranslationY(), 0.5f);
        assertEquals(1f, RecentSearchFragment.mainlay.getAlpha(), 0.01f);
        // Starts at three quarters of the height and drags up by the same distance, which ends
        // near the opening drag's start.
        swipe(HomeFragment.dragTopLayout, height * 0.75f, -height / 1.5f);
        Phone.idle(500);
        assertEquals(-top.getHeight(), top.getTranslationY(), 0.5f);
    }

    /** J15: a header tap and a long press on empty home space open the settings. */
    @Test
    public void j15HeaderTapAndLongPressOpenSettings() {
        MainActivity activity = Phone.start();
        HomeFragment.jarvis_text_lay.performClick();
        assertEquals(SettingsPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // ACTION_DOWN with no ACTION_UP keeps the finger held.
        touch(HomeFragment.maha_main_lay, MotionEvent.ACTION_DOWN, 30, emptyY());
        Phone.idle(200);
        // After 200 ms of holding, nothing has started yet, so settings must come from the long
        // press and not from the touch itself.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Phone.idle(600);
        // The finger lifts after 800 ms of holding, and the settings start is checked right after.
        touch(HomeFragment.maha_main_lay, MotionEvent.ACTION_UP, 30, emptyY());
        assertEquals(SettingsPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J16: a double tap on empty space asks to enable the service, and once it runs, locks the screen. */
    @Test
    public void j16DoubleTapLocksOrAsksForService() throws Exception {
        MainActivity activity = Phone.start();
        // No accessibility service is enabled yet, so the double tap must ask for one instead of
        // locking.
        doubleTap(HomeFragment.maha_main_lay, 30, emptyY());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.accessibility_title), shadowOf(ask).getTitle().toString());
        ask.dismiss();

        // Registers the app's service as enabled and turns accessibility on in secure settings,
        // which is what the home screen's check reads.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                activity.getPackageName() + "/" + MyAccService.class.getName());
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        MyAccService service = Robolectric.setupService(MyAccService.class);
        // onServiceConnected is protected on AccessibilityService, so it is called by reflection
        // to bring the service up as the system would.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        Phone.idle(1000);
        doubleTap(HomeFragment.maha_main_lay, 30, emptyY());
        Phone.idle(100);
        // Exactly one global action, the screen lock, and the check confirms that the second
        // double tap raised no new dialog.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** J17: the top widget shows time, date and battery; a tap zooms into the calendar, back closes it. */
    @Test
    public void j17TopWidgetShowsTimeBatteryAndZoomsCalendar() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // A sticky broadcast stays readable after it is sent, so the widget finds level 42 of
        // scale 100 when it registers during start, and shows "42%".
        Phone.context().sendStickyBroadcast(battery);
        MainActivity activity = Phone.start();
        assertTrue(Phone.page(HomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("home_top_container") instanceof HomeViewPagerFragment);
        // The time reads as hours of one or two digits, a colon and two-digit minutes, for example
        // "9:05" or "21:05".
        assertTrue(TimeWeatherWidget.bigTimeText.getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertTrue(TimeWeatherWidget.dateText.getText().length() > 0);
        assertEquals("42%", ((TextView) TimeWeatherWidget.mainLay.findViewById(R.id.battery_text)).getText().toString());

        // A tap on the swipe catcher's area opens the zoomed calendar. The big time fades to alpha
        // 0 while it shows.
        tap(HomeFragment.swipeCatcher, 300, 300);
        Phone.idle(1000);
        assertTrue(Phone.page(HomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("zoom_in_calendar") instanceof ZoomInCalendarFrag);
        assertEquals(View.VISIBLE, HomeFragment.fragmentsContainer.getVisibility());
        assertEquals(0f, TimeWeatherWidget.bigTimeText.getAlpha(), 0.01f);

        activity.onBackPressed();
        Phone.idle(1000);
        // The ZOOM_IN_CALENDAR flag stays true after closing, while the fragment goes and the time
        // and catcher scale return to 1.
        assertTrue(Constants.ZOOM_IN_CALENDAR);
        assertFalse(Phone.page(HomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("zoom_in_calendar") instanceof ZoomInCalendarFrag);
        assertEquals(1f, TimeWeatherWidget.bigTimeText.getAlpha(), 0.01f);
        assertEquals(1f, HomeFragment.swipeCatcher.getScaleX(), 0.01f);
    }

    /** J18: four guides, each dismissed by a touch, end in the settings; the next start shows none. */
    @Test
    public void j18WalkthroughShowsFourGuidesThenSettingsOnce() {
        MainActivity activity = Phone.start();
        List<String> titles = new ArrayList<>();
        // Each guide appears only after the previous one is dismissed, so each pass waits up to 5
        // s for it to show.
        for (int i = 0; i < 4; i++) {
            until(() -> guide() != null, 5000);
            GuideView guide = guide();
            assertNotNull("guide " + (i + 1), guide);
            titles.addAll(texts(guide));
            // No activity may start before the fourth guide is dismissed.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // A single ACTION_DOWN anywhere on the guide dismisses it and detaches it from the
            // decor.
            touch(guide, MotionEvent.ACTION_DOWN, 10, 10);
            assertNull(guide.getParent());
        }
        assertEquals(List.of(activity.getString(R.string.voice_assistant), activity.getString(R.string.time_cal_widget),
                activity.getString(R.string.click_to_open_weather_report), activity.getString(R.string.setting_str)), titles);
        assertEquals(SettingsPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.getSharedPreferences(activity).getBoolean("home_frag_intro_done", false));

        // Destroys the activity and starts a new one. The 4 s idle gives the guide time to show if
        // the stored flag were ignored.
        Phone.controller.pause().stop().destroy();
        Phone.start();
        Phone.idle(4000);
        assertNull(guide());
    }

    /** J19: the settings' clock & battery entry brings the sheet up on home; its switches turn the animations off. */
    @Test
    public void j19ClockBatterySheetSwitchesAnimations() {
        MainActivity activity = Phone.start();
        assertNotNull(TimeWeatherWidget.time_circle_in.getAnimation());
        HomeFragment.jarvis_text_lay.performClick();
        // Builds the settings page from the intent the header tap produced, so it gets the same
        // extras.
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Pausing home first mirrors leaving it for settings. On resume, home picks up the sheet
        // request that the settings entry left and shows the sheet.
        Phone.controller.pause();
        settings.findViewById(R.id.settings_clock_battery).performClick();
        // The entry closes settings, which is what returns the user to home.
        assertTrue(settings.isFinishing());
        Phone.controller.resume();
        Phone.idle(200);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Switch clock = sheet.findViewById(R.id.switch1), bat = sheet.findViewById(R.id.switch2);
        // Both switches start on, matching the clock animation checked at the start.
        assertTrue(clock.isChecked() && bat.isChecked());
        // Each click turns its switch off, saves the setting and stops the running animation on
        // the widget.
        clock.performClick();
        bat.performClick();
        assertFalse(Constants.isClockAnimOn(activity));
        assertFalse(Constants.isBatteryAnimOn(activity));
        assertNull(TimeWeatherWidget.time_circle_in.getAnimation());
        assertNull(TimeWeatherWidget.mainLay.findViewById(R.id.battery_level).getAnimation());

        // One request shows the sheet once.
        sheet.dismiss();
        // A second resume after dismissal must not show the sheet again.
        Phone.controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J20: the centre icon is ringed by a running pulse built from the pulse settings. */
    @Test
    public void j20PulseAroundCentreIcon() {
        MainActivity activity = Phone.start();
        ViewGroup pulseLay = (ViewGroup) homeView(R.id.pulse_lay);
        // The pulse layout holds exactly one child, the PulsatorLayout built from the settings.
        assertEquals(1, pulseLay.getChildCount());
        PulsatorLayout pulse = (PulsatorLayout) pulseLay.getChildAt(0);
        // The pulsator's child count and its count both equal the stored pulse count, one child
        // per ring.
        assertEquals(Constants.getPulseCount(activity), pulse.getChildCount());
        assertEquals(Constants.getPulseCount(activity), pulse.getCount());
        assertEquals(Constants.getPulseDuration(activity), pulse.getDuration());
        assertEquals(Constants.getPulseColor(activity), pulse.getColor());
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // Width is screen width times the size percentage over 100, in integer math. For example,
        // 1080 px at 60 gives 648.
        assertEquals(w * Constants.getPulseSize(activity) / 100, pulse.getLayoutParams().width);
    }

    /** J46: a tap on the weather area asks for location, then shows temperature and wind; no location or a failed fetch: a toast. */
    @Test
    public void j46WeatherAreaTapShowsWeatherReport() throws Exception {
        // Queued in order: the first weather fetch returns temperature 21.5 and wind 12.0, and the
        // next gets a 500.
        server.enqueue(new MockResponse().setBody("{\"current_weather\":{\"temperature\":21.5,\"windspeed\":12.0}}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        System.setProperty("weather.url", server.url("/v1/forecast").toString());
        MainActivity activity = startPastWalkthrough();
        View decor = activity.getWindow().getDecorView();
        int[] at = new int[2];
        TimeWeatherWidget.weather_lay.getLocationInWindow(at);
        // The centre of the weather area in window coordinates, so taps reach it through normal
        // dispatch.
        float x = at[0] + TimeWeatherWidget.weather_lay.getWidth() / 2f, y = at[1] + TimeWeatherWidget.weather_lay.getHeight() / 2f;
        tap(decor, x, y);
        // Without permission the tap only requests coarse location. The assertion that follows
        // shows that it did not fall through to the calendar.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(Phone.page(HomeFragment.class).getChildFragmentManager().findFragmentByTag("zoom_in_calendar"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(decor, x, y);
        // Permission is granted but the provider has no last known location, so no request is sent
        // and a toast explains why.
        assertEquals(activity.getString(R.string.weather_no_location), ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.41);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        tap(decor, x, y);
        Phone.idle(500);
        // The first request to reach the server carries the known location as its latitude and
        // longitude query parameters.
        RecordedRequest request = server.takeRequest();
        assertEquals("52.52", request.getRequestUrl().queryParameter("latitude"));
        assertEquals("13.41", request.getRequestUrl().queryParameter("longitude"));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(report.isShowing());
        // The report message is the weather_report string formatted with the returned temperature
        // and wind speed.
        assertEquals(activity.getString(R.string.weather_report, 21.5, 12.0), shadowOf(report).getMessage().toString());

        report.dismiss();
        // The next tap gets the queued 500, which must end in the failure toast rather than a
        // dialog.
        tap(decor, x, y);
        Phone.idle(500);
        assertEquals(activity.getString(R.string.weather_failed), ShadowToast.getTextOfLatestToast());
    }
}
