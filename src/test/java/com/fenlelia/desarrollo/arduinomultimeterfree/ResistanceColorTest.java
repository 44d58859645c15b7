/*
 * Robolectric tests for ResistanceColorActivity that tap its colour controls through their layout
 * onClick handlers, found by handler name. Each tap fills the next band swatch, enter reads the
 * value and tolerance, and delete clears everything. The tests cover four- and five-band readings,
 * refused bands, too few bands and opening the calculator from MainActivity. setUp sets both
 * prompt flags first, so launches in these tests do not start the help or subscribe prompts.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.ResistanceColorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The resistor colour code calculator, tapped through the colour controls of its layout. */
@RunWith(RobolectricTestRunner.class)
public class ResistanceColorTest {
    /**
     * Band swatch views in band order; swatch(i) reads SWATCHES[i].
     */
    private static final int[] SWATCHES = {R.id.layoutCol1, R.id.layoutCol2, R.id.layoutCol3, R.id.layoutCol4, R.id.layoutCol5};

    private ResistanceColorActivity calculator;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.DONT_SHOW_ALERT, true).putBoolean(Constants.DONT_SHOW_SUBSCRIBE, true).commit();
        calculator = Robolectric.setupActivity(ResistanceColorActivity.class);
    }

    /** Taps the control whose onClick handler is the given one, as a person would. */
    private void tap(String... handlers) {
        for (String handler : handlers) {
            View control = find(calculator.getWindow().getDecorView(), handler);
            // A missing or hidden control fails with the handler name as the message.
            assertTrue(handler, control != null && control.getVisibility() == View.VISIBLE);
            control.performClick();
        }
    }

    /**
     * Depth-first search of leaf views only: a ViewGroup is never matched itself, even if it has a
     * click handler. The first match in child order wins.
     */
    private static View find(View view, String handler) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), handler);
                if (found != null) return found;
            }
            return null;
        }
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        // Matches the listener by its mMethodName field, the handler name a listener built from a
        // layout onClick attribute holds.
        return listener != null && handler.equals(ReflectionHelpers.getField(listener, "mMethodName")) ? view : null;
    }

    private String value() {
        // Joins the resistance text and the tolerance text with one space; "0.0 " is the reset
        // state with an empty tolerance.
        return ((TextView) calculator.findViewById(R.id.textViewValorResistance)).getText() + " "
                + ((TextView) calculator.findViewById(R.id.textViewTolerance)).getText();
    }

    private int swatch(int band) {
        View swatch = calculator.findViewById(SWATCHES[band]);
        // A swatch with no background counts as TRANSPARENT, meaning an empty band.
        return swatch.getBackground() == null ? Color.TRANSPARENT : ((ColorDrawable) swatch.getBackground()).getColor();
    }

    private int color(int id) {
        return calculator.getResources().getColor(id);
    }

    @Test
    public void mainScreenOpensTheCalculatorWhichReadsFourBands() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clearNextStartedActivities();
        // onClcikOff on the main screen starts the calculator, which is then built from that
        // intent.
        main.onClcikOff(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResistanceColorActivity.class.getName(), intent.getComponent().getClassName());
        calculator = Robolectric.buildActivity(ResistanceColorActivity.class, intent).setup().get();

        tap("onClickRed", "onClickVioleta", "onClickOrange", "onClickOro");
        assertEquals(color(R.color.resistance_color_red), swatch(0));
        assertEquals(color(R.color.resistance_color_violeta), swatch(1));
        assertEquals(color(R.color.resistance_value_orange), swatch(2));
        assertEquals(color(R.color.resistance_color_dorado), swatch(3));
        tap("onClickenter");
        // 27K is digits 2 and 7 with a ×1000 multiplier, and ±5% comes from the fourth band.
        assertEquals("27K ±5%", value());
    }

    @Test
    public void fourAndFiveBandValues() {
        String[][][] cases = {
                {{"onClickAmarillo", "onClickVioleta", "onClickCafe", "onClickOro"}, {"470Ω ±5%"}},
                {{"onClickCafe", "onClickBlack", "onClickVerde", "onClickCafe"}, {"1M ±1%"}},
                {{"onClickCafe", "onClickBlack", "onClickBlack", "onClickRed", "onClickCafe"}, {"10K ±1%"}},
                {{"onClickCafe", "onClickRed", "onClickAmarillo", "onClickCafe", "onClickCafe"}, {"1.24K ±1%"}},
        };
        for (String[][] c : cases) {
            // Each case clears first, so bands from the previous case never carry over; the
            // failure message lists the taps.
            tap("onClickDelete");
            tap(c[0]);
            tap("onClickenter");
            assertEquals(String.join(",", c[0]), c[1][0], value());
        }
    }

    @Test
    public void refusedBandsAndTooFewBands() {
        // onClickOro and onClickPlata are refused as the first band, and onClickPlata again as the
        // second; only the red taps fill swatches.
        tap("onClickOro", "onClickPlata", "onClickRed");
        assertEquals(color(R.color.resistance_color_red), swatch(0));
        assertEquals(Color.TRANSPARENT, swatch(1));
        tap("onClickPlata");
        assertEquals(Color.TRANSPARENT, swatch(1));
        tap("onClickRed", "onClickOro", "onClickenter");
        // Three bands are too few, so enter leaves the reset text.
        assertEquals("0.0 ", value());

        tap("onClickRed", "onClickCafe");
        assertEquals(Color.TRANSPARENT, swatch(4));
        tap("onClickenter");
        // The onClickCafe tap leaves the fifth swatch empty. Enter reads four bands: digits 2 and
        // 2 with a gold ×0.1 multiplier give 2.2Ω, and the red fourth band gives ±2%.
        assertEquals("2.2Ω ±2%", value());
    }

    @Test
    public void deleteStartsAgainAndCloseCloses() {
        tap("onClickRed", "onClickVioleta", "onClickOrange", "onClickOro", "onClickenter");
        tap("onClickDelete");
        // Delete resets the reading and empties all five swatches, so the next tap fills band 0
        // again.
        assertEquals("0.0 ", value());
        for (int band = 0; band < SWATCHES.length; band++) assertEquals(Color.TRANSPARENT, swatch(band));
        tap("onClickVerde");
        assertEquals(color(R.color.resistance_color_verde), swatch(0));
        tap("onClickCloseActivity");
        assertTrue(calculator.isFinishing());
    }
}
