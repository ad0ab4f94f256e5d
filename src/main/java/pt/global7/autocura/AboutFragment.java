/*
 * Shows the about screen: it pauses the shared player if audio is playing, inflates the layout,
 * and then draws a bundled avatar image as a circle once the view exists.
 */
package pt.global7.autocura;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AboutFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pausing keeps the track position, so the player tab continues from the same point when
        // the user presses play again.
        if (MainActivity.mp.isPlaying()) {
            MainActivity.mp.pause();
        }
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView manImage = getView().findViewById(R.id.man);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.aboutavatar);
        // The rounded drawable wraps the decoded bitmap, and setCircular clips it to a circle
        // whose radius is half the bitmap's shorter side.
        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(this.getResources(), icon);
        round.setCircular(true);
        manImage.setImageDrawable(round);
    }
}
