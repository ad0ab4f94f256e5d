/*
 * Shows the static instructions screen, pausing the shared media player first so audio stops
 * whenever the user leaves the player tab for this one.
 */
package pt.global7.autocura;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InstructionsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(MainActivity.mp.isPlaying()) {
            MainActivity.mp.pause();
        }
        return inflater.inflate(R.layout.instructions_fragment, container, false);
    }
}
