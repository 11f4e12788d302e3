/*
 * Checks the parent's video galleries under Robolectric against the portal. Tapping a gallery row
 * starts VideoActivity with that gallery's id. The player then fetches the gallery's files and
 * keeps the first one's video id in a private field, which the test reads by reflection. A second
 * test shows that a failed fetch surfaces as a status-only toast.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import static com.cyvaren.app.parent.menu.items.info.InfoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.info.InfoScreens;
import com.cyvaren.portal.Portal;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryFragmentTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
    }

    @Test
    public void aGalleryRowPlaysItsFirstVideo() throws Exception {
        // The two galleries come from the portal's data; row 0 opens gallery 7.
        VideoGalleryActivity galleries = InfoScreens.start(VideoGalleryActivity.class);
        RecyclerView list = galleries.findViewById(R.id.recycler);
        assertEquals(2, InfoScreens.rows(list));
        assertTrue(texts(list).contains("Cultural day"));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(galleries).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("id", 0));

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        // video is private, so reflection reads it. It stays null until the files fetch answers,
        // which is why the wait polls it.
        Field video = VideoActivity.class.getDeclaredField("video");
        video.setAccessible(true);
        AppTestSupport.idleUntil(() -> {
            try {
                return video.get(player) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("M7lc1UVf-VE", video.get(player));
        // The player asks for the first page of up to 10 files.
        assertTrue(portal.requests().stream().anyMatch(r -> r.getPath().endsWith("gallery/files/7?page=1&limit=10")));

        // The close button finishes the player.
        player.findViewById(R.id.close_btn).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aRefusedVideoSaysSo() {
        // An HTML 502 instead of the portal's JSON is reported by its status code only.
        portal.override("GET gallery/files/{id}", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("id", 7)).setup();
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());
    }
}
