/*
 * Robolectric tests of SDK start-up and login against the local platform server from
 * PlatformTestBase. They drive the game's activity and the SDK's login panel through the texts it
 * shows, then check the result in Constant.CURRENT_USER, in the login callback and in the user
 * database through UserDBManager. savedGuest creates accounts on the server with
 * XinydUtils.makeRequest, so the saved accounts in the dropdown are ones the server accepts.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.newpay.LandscapePayTest;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.lanbenia.whisper.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** J3 SDK start-up and J4 login, from the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PlatformTestBase {
    /**
     * Set only by the login callback; null means the game was never told of a login.
     */
    private XinydUser loggedIn;

    private View openLoginView() {
        // Registers a callback that stores the user in loggedIn, waits for the panel's window, and
        // returns it.
        Xinyd.login(user -> loggedIn = user, true);
        waitFor(() -> !windows().isEmpty());
        return topWindow();
    }

    /** A user the platform knows, saved on the device as after an earlier login. */
    private XinydUser savedGuest() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_type", "0");
        // The blocking request is fine on the test thread, and the answer's data object supplies
        // the id and email.
        JSONObject data = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, "login")).getJSONObject("data");
        XinydUser user = new XinydUser(data.getString("user_id"), 0, data.getString("email"));
        // Of two saved users, the later one is the one the panel shows, which the dropdown tests
        // rely on.
        UserDBManager.saveUser(game, user);
        return user;
    }

    /** Opens the dropdown by the arrow beside the chosen account. */
    private void expand(View view, XinydUser chosen) {
        ((ViewGroup) withText(view, chosen.getEmail()).get(0).getParent()).getChildAt(1).performClick();
        // An always-true condition just idles the main looper once, so the dropdown's posted work
        // runs.
        waitFor(() -> true);
    }

    @Test
    public void startUpFinishesFromTheGamesActivity() {
        MainActivity activity = startGame();
        assertSame(activity, Constant.activity);
        assertTrue(Constant.isGetGamePackageInfoFinished);
    }

    @Test
    public void loginWaitsForStartUpAndStartUpFailureIsTold() throws Exception {
        // With the server down before the activity starts, the game-info request fails and the
        // getpackagefailed toast is shown.
        server.stop();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(XinydUtils.getWords("getpackagefailed"), ShadowToast.getTextOfLatestToast());
        Xinyd.login(user -> loggedIn = user, true);
        // Sleeps long enough for any delayed attempt by login to open its panel; with start-up
        // unfinished, no panel may appear.
        Thread.sleep(1200);
        waitFor(() -> true);
        assertTrue(windows().isEmpty());
        // startPlatform resets the Constant flags and restarts the server, so a second startUp can
        // finish and the pending login then opens its panel.
        startPlatform();
        Xinyd.startUp(game);
        waitFor(() -> !windows().isEmpty());
    }

    @Test
    public void quickLoginCreatesSavesAndReturnsTheUser() {
        startGame();
        click(game.findViewById(android.R.id.content), "Login");
        waitFor(() -> !windows().isEmpty());
        click(topWindow(), "快速登入");
        // The view closes and the game is told on the UI thread, after the user is set
        waitFor(() -> Constant.CURRENT_USER != null && windows().isEmpty());
        XinydUser user = Constant.CURRENT_USER;
        assertEquals(0, user.getUserType());
        assertEquals(1, withText(game.findViewById(android.R.id.content), "Logged in: " + user.getEmail()).size());
        // The new user is first in the database list.
        assertEquals(user.getUserId(), UserDBManager.getAllUser(game).get(0).getUserId());
    }

    @Test
    public void savedAccountIsPickedFromTheDropdownAndLoggedIn() throws Exception {
        startGame();
        XinydUser older = savedGuest();
        XinydUser last = savedGuest();
        View view = openLoginView();
        assertEquals(1, withText(view, last.getEmail()).size());
        // The dropdown must be opened to reach the older account; tapping it makes it the shown
        // account.
        expand(view, last);
        click(view, older.getEmail());
        assertEquals(1, withText(view, older.getEmail()).size());
        click(view, "登入遊戲");
        waitFor(() -> loggedIn != null);
        assertEquals(older.getUserId(), loggedIn.getUserId());
        // The account just logged in moves to the head of the database list.
        assertEquals(older.getUserId(), UserDBManager.getAllUser(game).get(0).getUserId());
    }

    @Test
    public void deleteTakesTheAccountOffTheListAndOutOfTheDatabase() throws Exception {
        startGame();
        XinydUser older = savedGuest();
        XinydUser last = savedGuest();
        View view = openLoginView();
        expand(view, last);
        ((ViewGroup) withText(view, older.getEmail()).get(0).getParent()).getChildAt(1).performClick();
        waitFor(() -> true);
        assertTrue(withText(view, older.getEmail()).isEmpty());
        List<XinydUser> users = UserDBManager.getAllUser(game);
        assertEquals(1, users.size());
        assertFalse(older.getUserId().equals(users.get(0).getUserId()));
    }

    @Test
    public void aRowRecycledForAnotherAccountDeletesTheAccountItShows() throws Exception {
        startGame();
        savedGuest();
        savedGuest();
        savedGuest();
        View view = openLoginView();
        ListView list = LandscapePayTest.find(view, ListView.class);
        ListAdapter adapter = list.getAdapter();
        // The list scrolls: the row made for the first account is reused for the second
        ViewGroup row = (ViewGroup) adapter.getView(1, adapter.getView(0, null, list), list);
        String shown = ((TextView) row.getChildAt(0)).getText().toString();
        row.getChildAt(1).performClick();
        List<String> left = new java.util.ArrayList<>();
        for (XinydUser user : UserDBManager.getAllUser(game)) left.add(user.getEmail());
        // Three accounts were saved and one was deleted.
        assertEquals(2, left.size());
        assertFalse(left.contains(shown));
    }

    @Test
    public void refusedSignInKeepsTheViewWithTheMessage() {
        startGame();
        // The server does not know this user id, so sign-in is refused with the server's message.
        UserDBManager.saveUser(game, new XinydUser("12345", 0, "Guest 12345"));
        View view = openLoginView();
        click(view, "登入遊戲");
        waitFor(() -> !withText(view, "This account does not exist").isEmpty());
        // The panel stays on top, and neither the callback nor CURRENT_USER gets a user.
        assertSame(view, topWindow());
        assertNull(loggedIn);
        assertNull(Constant.CURRENT_USER);
    }
}
