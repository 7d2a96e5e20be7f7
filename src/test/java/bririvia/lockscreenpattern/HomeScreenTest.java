package bririvia.lockscreenpattern;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.toolapp.emoji.lockscreen.pattern.password.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bririvia.lockscreenpattern.acitvity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        View home = activity.getWindow().getDecorView();

        assertEquals("Emoji Lock Screen", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        assertFalse(((SwitchCompat) home.findViewById(R.id.myswitch)).isChecked());
        assertTrue(((SwitchCompat) home.findViewById(R.id.vibrate_Btn)).isChecked());
        for (int id : new int[]{R.id.change_btn, R.id.chpicture_btn, R.id.chwall_btn, R.id.style_btn, R.id.rate_btn}) {
            TextView button = home.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.getText().toString().isEmpty());
        }
    }
}
