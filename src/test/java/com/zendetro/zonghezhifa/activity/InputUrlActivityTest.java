/*
 * Robolectric tests of InputUrlActivity and MainActivity. They show saved URLs in the list after a
 * relaunch, save a trimmed typed URL once and open MainActivity with it, reject blank input with a
 * toast, fill the input from a tapped list row, and check that MainActivity loads its URL.
 */
package com.zendetro.zonghezhifa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetro.zonghezhifa.R;
import com.zendetro.zonghezhifa.utils.SaveUrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputUrlActivityTest {

    private InputUrlActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so the
        // RecyclerView has laid out its rows before the assertions.
        return Robolectric.buildActivity(InputUrlActivity.class).setup().get();
    }

    /**
     * Each call launches a new activity, so only what was saved through SaveUrlUtil carries over
     * between calls.
     */
    private InputUrlActivity enter(String text) {
        InputUrlActivity activity = launch();
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    @Test
    public void savedUrlsShowInTheListAfterRelaunch() {
        SaveUrlUtil.saveUrlList(Arrays.asList("http://a.example", "http://b.example"));
        RecyclerView list = launch().findViewById(R.id.recyclerview);
        assertEquals(2, list.getChildCount());
        assertEquals("http://a.example", ((TextView) list.getChildAt(0).findViewById(R.id.url)).getText().toString());
        assertEquals("http://b.example", ((TextView) list.getChildAt(1).findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void typedUrlIsSavedOnceAndOpensMainActivity() {
        // The same URL is entered twice with different spaces; the saved list ends with one entry,
        // so the text is trimmed before both the duplicate check and the save.
        enter("  http://a.example  ");
        InputUrlActivity activity = enter("http://a.example ");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://a.example", started.getStringExtra("url"));
        // The input activity finishes after starting MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("http://a.example"), SaveUrlUtil.getUrlList());
    }

    @Test
    public void emptyInputToastsAndOpensNothing() {
        InputUrlActivity activity = enter("   ");
        assertEquals("请输入跳转地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Null, not an empty list, shows that nothing was ever saved for blank input.
        assertNull(SaveUrlUtil.getUrlList());
    }

    @Test
    public void tappingSavedUrlPutsItIntoInput() {
        SaveUrlUtil.saveUrlList(Arrays.asList("http://a.example"));
        InputUrlActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.getChildAt(0).performClick();
        assertEquals("http://a.example", ((EditText) activity.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void mainActivityLoadsItsUrl() {
        Intent intent = new Intent().putExtra("url", "http://a.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity sets the WebView itself as the content view, so it is the first child of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://a.example", shadowOf(webView).getLastLoadedUrl());
    }
}
