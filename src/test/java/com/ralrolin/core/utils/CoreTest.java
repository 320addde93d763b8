/*
 * Checks three core utilities under Robolectric. ToastUtil must put its text into the core
 * layout's textview_toast with the gravity it was asked for. PreferenceStore must make a value
 * readable only once it is committed. BitmapUtil must give null for a file that does not decode.
 */
package com.ralrolin.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolin.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * The Robolectric application; each test builds its own objects on it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void toastShowsItsTextThroughCoreR() {
        ToastUtil.show(context, "hello", ToastUtil.Layout.TOP);
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.textview_toast);
        assertEquals("hello", text.getText().toString());
        // ToastUtil.Layout.TOP is expected to give top gravity centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getGravity());

        ToastUtil.show(context, "");
        // This reads the first toast's TextView again, so it passes only if the empty call wrote
        // no text into it.
        assertEquals("an empty message shows nothing", "hello", text.getText().toString());
    }

    @Test
    public void preferencesStageUntilCommitted() {
        PreferenceStore store = new PreferenceStore(context, "core_test");
        assertTrue(store.putString("k", "staged"));
        // putString without the commit flag still returns true, but the read gives the default d
        // until a commit.
        assertEquals("d", store.getString("k", "d"));
        assertTrue(store.putString("k", "saved", true));
        assertEquals("saved", store.getString("k", "d"));
        store.putInt("n", 3, true);
        // n holds an int, so reading it as a string gives the default instead of failing.
        assertEquals("a value of another type gives the default", "d", store.getString("n", "d"));
        // A store built with a null context refuses a committed write by returning false.
        assertFalse(new PreferenceStore(null, "x").putString("k", "v", true));
    }

    @Test
    public void exactThumbnailOfAFileThatIsNoImageIsNull() throws IOException {
        // as a device decodes it: no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(context.getCacheDir(), "broken.png");
        Files.write(file.toPath(), "no image".getBytes());
        // A 10 by 10 exact thumbnail of bytes that are no image is expected to be null.
        assertNull(BitmapUtil.getThumbnailBySizeExactly(context, 10, 10, file.getPath()));
    }
}
