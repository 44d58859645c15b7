package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.m_tools.AppMainState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherShowsOhmModeInAppMainState() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppMainState);
        assertEquals("0.L", ((TextView) activity.findViewById(R.id.textDigit)).getText().toString());
        assertEquals("Ω", ((TextView) activity.findViewById(R.id.textDigit3)).getText().toString());
    }
}
