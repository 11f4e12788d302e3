/*
 * Logs in as a student and opens the documents screen. Only that student's document is listed, and
 * clicking it downloads the file to external storage, then opens it with a VIEW intent through a
 * content provider. The test checks the intent's authority and path and the first bytes of the
 * saved file.
 */
package com.cyvaren.app.parent.menu.items.document;

import static com.cyvaren.app.parent.menu.items.info.InfoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.info.InfoScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentTest {

    @Before
    public void setUp() {
        // The portal is reset before login; the returned portal is not needed here.
        AppTestSupport.portal();
        AppTestSupport.logIn("Student", "ada.student", "secret");
    }

    @Test
    public void aDocumentIsDownloadedAndOpened() throws Exception {
        DocumentActivity activity = InfoScreens.start(DocumentActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(1, InfoScreens.rows(list));
        assertTrue(texts(list).contains("Admission letter"));
        assertFalse("another student's document", texts(list).contains("Transfer letter"));

        // Only one row exists, so child 0 is the admission letter.
        list.getChildAt(0).performClick();
        // The download runs before the viewer is started. Peek leaves the intent queued for
        // getNextStartedActivity below.
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.cyvaren.fctggssdutse.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/admission-letter.pdf"));
        // The file must be saved under Sample School/Documents in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "Sample School/Documents/admission-letter.pdf");
        // The first four bytes, read as US-ASCII, must be the PDF header "%PDF". A file shorter
        // than four bytes makes this String constructor throw.
        assertEquals("%PDF", new String(Files.readAllBytes(saved.toPath()), 0, 4, "US-ASCII"));
    }
}
