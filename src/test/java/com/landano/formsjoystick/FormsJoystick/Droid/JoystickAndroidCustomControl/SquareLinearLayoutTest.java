/*
 * Checks that SquareLinearLayout, built from a Context alone or with an attribute set, reports
 * each activation of its managed peer on System.err with the matching constructor signature. It
 * also checks that it measures square by taking its height from its width, whatever the height
 * spec asks.
 */
package com.landano.formsjoystick.FormsJoystick.Droid.JoystickAndroidCustomControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View.MeasureSpec;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mono peer, made in code or from attributes, measures square through n_onMeasure. */
@RunWith(RobolectricTestRunner.class)
public class SquareLinearLayoutTest {
    @Test
    public void measuresSquareOnTheWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is swapped only around the two constructors, so just their activation lines
        // are captured.
        System.setErr(new PrintStream(printed, true));
        SquareLinearLayout fromCode = new SquareLinearLayout(activity);
        SquareLinearLayout fromAttributes = new SquareLinearLayout(activity, Robolectric.buildAttributeSet().build());
        System.setErr(stderr);
        // The Mono runtime stand-in reports each activation of a managed peer.
        assertTrue(printed.toString().contains("(Android.Content.Context, Mono.Android) for"));
        // The attribute-set signature appears as well, so each constructor activates the peer with
        // its own argument list.
        assertTrue(printed.toString().contains("(Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android) for"));

        // An exact 300 by 500 spec still measures 300 square, and an at-most height of 100 is
        // exceeded to match the width of 240.
        fromCode.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        fromAttributes.measure(MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));

        assertEquals(300, fromCode.getMeasuredWidth());
        assertEquals(300, fromCode.getMeasuredHeight());
        assertEquals(240, fromAttributes.getMeasuredHeight());
    }
}
