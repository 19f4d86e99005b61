/*
 * Covers the Twitter sign-in and tweet flow and the tweet screen's Facebook mode, under
 * TwitterTestRunner. In the first test, the main screen launches the sign-in activity. The test
 * reads the redirect that the sign-in URL answers with, over a real HTTP connection, and reports
 * it to the WebView's client. Once authorised, the sign-in result is handed to the main screen,
 * which starts the tweet screen. Posted statuses are then read back from TwitterStub. The second
 * test builds the tweet screen with the Facebook-mode extra and checks the request list kept on
 * the Facebook class.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.welmedex.Scheduler.AppHost.text;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.cytedex.takarazuka2013.twitter.TwitterOAuthManager;
import server.TwitterStub;

/** Twitter sign-in and tweet and the Facebook post, from the tweet screen's two modes. */
@RunWith(TwitterTestRunner.class)
public class SnsPostTest {

    @Before
    public void setUp() {
        // Prepares the app host before each test.
        AppHost.prepare();
    }

    @Test
    public void signingInToTwitterOpensTheTweetScreenAndPostsTheTweet() throws Exception {
        // Makes sure TwitterStub is running before the sign-in page is requested.
        TwitterStub.ensureStarted();
        MainActivity main = AppHost.startToMain(true, null).get();
        main.showTwitter(false);
        Intent login = shadowOf(main).getNextStartedActivity();
        ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, login).setup();
        WebView page = oauth.get().findViewById(R.id.oauth_webview);
        // Waits up to 30 s for the sign-in activity to load its first URL into the WebView.
        assertTrue(AppHost.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 30000));
        // The user signs in on the page, which sends the WebView on to the app's callback.
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // With redirects off, the Location header of the sign-in response can be read instead of
        // followed.
        signIn.setInstanceFollowRedirects(false);
        // The client is told a page started at the redirect target, as it would be when the
        // WebView followed it.
        shadowOf(page).getWebViewClient().onPageStarted(page, signIn.getHeaderField("Location"), null);
        assertTrue(AppHost.runUntil(oauth.get()::isFinishing, 30000));
        assertTrue(TwitterOAuthManager.sharedManager().isAuthorized());

        // The sign-in screen's result goes back to the main screen, which then starts the tweet
        // screen.
        shadowOf(main).receiveResult(login, shadowOf(oauth.get()).getResultCode(), shadowOf(oauth.get()).getResultIntent());
        TwitterTweetActivity tweet = Robolectric.buildActivity(TwitterTweetActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(" #スケジューラー", text(tweet, R.id.tweet_edittext));
        // A tweet is held to 140 characters.
        ((EditText) tweet.findViewById(R.id.tweet_edittext)).setText("観".repeat(150));
        // At 150 characters the remaining count reads 0, not a negative number.
        assertEquals("0", text(tweet, R.id.countView));
        ((EditText) tweet.findViewById(R.id.tweet_edittext)).setText("観劇しました #スケジューラー");
        tweet.findViewById(R.id.sendBtn).performClick();
        assertTrue(AppHost.runUntil(tweet::isFinishing, 30000));
        // Exactly one status was posted, with the edited text.
        assertEquals(List.of("観劇しました #スケジューラー"), TwitterStub.statuses());
    }

    @Test
    public void theTweetScreenInFacebookModePostsToTheFeed() {
        // The screen is opened directly, with the text to post and the Facebook-mode flag as
        // extras.
        Intent intent = new Intent().setClassName("jp.co.welmedex.Scheduler", TwitterTweetActivity.class.getName())
                .putExtra(TwitterTweetActivity.dExtra_Tweet, "観劇しました").putExtra(TwitterTweetActivity.dExtra_FacebookMode, true);
        TwitterTweetActivity post = Robolectric.buildActivity(TwitterTweetActivity.class, intent).setup().get();
        assertEquals("Facebook", text(post, R.id.title));
        // The character counter is hidden in Facebook mode.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.countView).getVisibility());
        // Nothing to post once the text is cleared.
        post.findViewById(R.id.clearBtn).performClick();
        assertFalse(post.findViewById(R.id.sendBtn).isEnabled());
        ((EditText) post.findViewById(R.id.tweet_edittext)).setText("千秋楽でした");
        post.findViewById(R.id.sendBtn).performClick();
        assertTrue(AppHost.runUntil(post::isFinishing, 30000));
        // The recorded request is a POST to me/feed with any non-space access token, followed by
        // the posted text.
        assertTrue(Facebook.requests.get(0).matches("POST me/feed\\?access_token=\\S* 千秋楽でした"));
    }

}
