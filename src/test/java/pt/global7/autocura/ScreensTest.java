/*
 * Checks the About, Others and Instructions screens. The About avatar must be a circular rounded
 * bitmap with the resource's pixels. Each listed Others link must hold one non-underlined URLSpan
 * over its whole text that opens ACTION_VIEW when tapped. removeUnderlines must leave link-free
 * text and its other spans alone, and Instructions must show its string.
 */
package pt.global7.autocura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class ScreensTest extends AppTest {
    @Test
    public void aboutShowsTheAvatarInACircle() {
        ImageView man = tap(R.id.action_about).getView().findViewById(R.id.man);
        RoundedBitmapDrawable round = (RoundedBitmapDrawable) man.getDrawable();
        assertTrue(round.isCircular());
        // sameAs compares the pixels with a fresh decode of the resource, so the circle crop keeps
        // the avatar's content unchanged.
        assertTrue(round.getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.aboutavatar)));
    }

    @Test
    public void othersShowsLinksWithoutUnderlineThatOpenOnATap() {
        int[] ids = {R.id.link0, R.id.link2, R.id.link3, R.id.link4, R.id.link5, R.id.link7, R.id.link8,
                R.id.link9, R.id.link10, R.id.link11, R.id.link12, R.id.link13, R.id.link15};
        View others = tap(R.id.action_others).getView();
        for (int id : ids) {
            TextView link = others.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            Spannable text = (Spannable) link.getText();
            URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
            // One span from 0 to the text's length means the whole text is the link and no second
            // URLSpan sits beside the replacement.
            assertEquals(1, spans.length);
            assertTrue(spans[0] instanceof OthersFragment.URLSpanNoUnderline);
            assertEquals(0, text.getSpanStart(spans[0]));
            assertEquals(text.length(), text.getSpanEnd(spans[0]));
            TextPaint paint = new TextPaint();
            // Calling updateDrawState on a fresh paint shows that the span itself turns
            // underlining off.
            spans[0].updateDrawState(paint);
            assertFalse(paint.isUnderlineText());

            spans[0].onClick(link);
            // getNextStartedActivity takes the recorded intent off the queue, so each round sees
            // only the intent from its own link.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(spans[0].getURL(), opened.getDataString());
        }
    }

    @Test
    public void removeUnderlinesLeavesTextWithoutLinks() {
        SpannableString text = new SpannableString("no link here");
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        text.setSpan(bold, 0, 2, 0);
        OthersFragment.removeUnderlines(text);
        assertEquals("no link here", text.toString());
        // The bold span was the only span, so a count of 1 with start 0 shows it was kept in
        // place.
        assertEquals(1, text.getSpans(0, text.length(), Object.class).length);
        assertEquals(0, text.getSpanStart(bold));
    }

    @Test
    public void instructionsShowHowToUseThePlayer() {
        // The Instructions fragment's root view is the TextView itself, so its text is read
        // directly.
        TextView text = (TextView) tap(R.id.action_instructions).getView();
        assertEquals(activity.getString(R.string.instructions_text), text.getText().toString());
    }
}
