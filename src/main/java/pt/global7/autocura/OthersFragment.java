/*
 * Shows a list of links, pausing the shared player when the view is inflated. Once the view
 * exists, each link TextView gets LinkMovementMethod so taps on its URL spans open them.
 * removeUnderlines then replaces every URLSpan in that text with a subclass that draws the link
 * without an underline. The replacement edits the spans in place on the TextView's own text, so
 * that text must be Spannable.
 */
package pt.global7.autocura;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OthersFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(MainActivity.mp.isPlaying()) {
            MainActivity.mp.pause();
        }
        return inflater.inflate(R.layout.others_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView0 = getView().findViewById(R.id.link0);
        // Without LinkMovementMethod the URL spans still draw, but tapping them does nothing.
        textView0.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView2 = getView().findViewById(R.id.link2);
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView3 = getView().findViewById(R.id.link3);
        textView3.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView4 = getView().findViewById(R.id.link4);
        textView4.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView5 = getView().findViewById(R.id.link5);
        textView5.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView7 = getView().findViewById(R.id.link7);
        textView7.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView8 = getView().findViewById(R.id.link8);
        textView8.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView9 = getView().findViewById(R.id.link9);
        textView9.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView10 = getView().findViewById(R.id.link10);
        textView10.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView11 = getView().findViewById(R.id.link11);
        textView11.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView12 = getView().findViewById(R.id.link12);
        textView12.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView13 = getView().findViewById(R.id.link13);
        textView13.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView15 = getView().findViewById(R.id.link15);
        textView15.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast relies on the text being Spannable. Setting a movement method on a TextView
        // stores its text as Spannable, so this step must follow the setMovementMethod calls
        // above.
        if (textView0 != null)
            removeUnderlines((Spannable) textView0.getText());
        if (textView2 != null)
            removeUnderlines((Spannable) textView2.getText());
        if (textView3 != null)
            removeUnderlines((Spannable) textView3.getText());
        if (textView4 != null)
            removeUnderlines((Spannable) textView4.getText());
        if (textView5 != null)
            removeUnderlines((Spannable) textView5.getText());
        if (textView7 != null)
            removeUnderlines((Spannable) textView7.getText());
        if (textView8 != null)
            removeUnderlines((Spannable) textView8.getText());
        if (textView9 != null)
            removeUnderlines((Spannable) textView9.getText());
        if (textView10 != null)
            removeUnderlines((Spannable) textView10.getText());
        if (textView11 != null)
            removeUnderlines((Spannable) textView11.getText());
        if (textView12 != null)
            removeUnderlines((Spannable) textView12.getText());
        if (textView13 != null)
            removeUnderlines((Spannable) textView13.getText());
        if (textView15 != null)
            removeUnderlines((Spannable) textView15.getText());
    }

    /**
     * A URLSpan that keeps the parent's click handling and link colour but draws the link without
     * an underline.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            // The parent applies link colour and underline first, and this override then clears
            // only the underline, so the order of the two calls matters.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    public static void removeUnderlines(Spannable p_Text) {
        // Collects URLSpans over the whole text. For empty text or text without links the array is
        // empty and nothing changes.
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for(URLSpan span:spans) {
            // The bounds are read before removal because a span that is no longer attached has no
            // start or end to report.
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            // The replacement keeps the same URL and is set back on the same range; for example, a
            // link on characters 3 to 10 is removed and re-added on 3 to 10.
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }
}
