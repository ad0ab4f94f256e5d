/*
 * Hosts the app's one audio track and a bottom navigation bar that swaps four fragments into a
 * single container. onCreate creates the static MediaPlayer only when none exists yet, and every
 * fragment reads it through MainActivity.mp. It then selects the second menu item so a screen is
 * shown before any tap. Each selection builds a new fragment and replaces whatever sits in the
 * root layout. The fragments pause or drive the shared player from their own lifecycle callbacks.
 */
package pt.global7.autocura;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {
    /**
     * Last known playback position in milliseconds, shared with PlayerFragment. It is reset to 0
     * on every activity creation, while the static player may still hold a later position.
     */
    public static int updatedTime;
    /**
     * Static so it outlives activity re-creation such as rotation; the null check in onCreate
     * keeps one player per process.
     */
    public static MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updatedTime = 0;
        if (mp == null) mp = MediaPlayer.create(this, R.raw.autocura);
        mp.setLooping(false);
        setContentView(R.layout.main_activity);
        setupNavigationView();
    }

    private void setupNavigationView() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
        if (bottomNavigationView != null) {
            // Index 1 is the second menu item. Selecting it in code puts the first fragment on
            // screen and checks that tab.
            selectFragment(bottomNavigationView.getMenu().getItem(1));
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    selectFragment(item);
                    // Returning false tells the view not to mark the item selected by itself;
                    // selectFragment has already called setChecked on it.
                    return false;
                }

            });
        }
    }

    protected void selectFragment(MenuItem item) {
        item.setChecked(true);
        // Any id that matches no case pushes nothing, so the current fragment stays.
        switch (item.getItemId()) {
            case R.id.action_player:
                pushFragment(new PlayerFragment());
                break;
            case R.id.action_instructions:
                pushFragment(new InstructionsFragment());
                break;
            case R.id.action_about:
                pushFragment(new AboutFragment());
                break;
            case R.id.action_others:
                pushFragment(new OthersFragment());
                break;
        }
    }

    protected void pushFragment(Fragment fragment) {
        if (fragment == null) return;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                // replace removes the fragment currently in rootLayout. The transaction is never
                // added to the back stack, so Back leaves the activity instead of returning to the
                // previous tab.
                ft.replace(R.id.rootLayout, fragment);
                ft.commit();
            }
        }
    }

    public static class BottomNavigationViewHelper {
        @SuppressLint("RestrictedApi")
        public static void removeShiftMode(BottomNavigationView view) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {
                // Uses reflection to set the menu view's private mShiftingMode field to false, so
                // items keep equal width and visible labels. If the field is absent or
                // inaccessible, the exceptions are swallowed and the default look stays.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShiftingMode(false);
                    // set once again checked value, so view will be updated
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
}
