/*
 * Checks the activity's start-up state and its bottom bar. At start a non-looping player exists,
 * the Player screen is shown, and the item at index 1 is checked. The shifting-mode flag must be
 * false on the menu view and on every item view. Tapping each item in turn must show its fragment
 * class and mark that item checked.
 */
package pt.global7.autocura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {
    @Test
    public void startOpensThePlayerWithShiftModeRemoved() {
        assertNotNull(MainActivity.mp);
        assertFalse(MainActivity.mp.isLooping());
        assertTrue(screen() instanceof PlayerFragment);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertTrue(nav.getMenu().getItem(1).isChecked());
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) nav.getChildAt(0);
        // mShiftingMode is a private field of the support views, so it is read by reflection. The
        // menu view and each item view hold their own copy, which is why both are checked.
        assertFalse(ReflectionHelpers.<Boolean>getField(menuView, "mShiftingMode"));
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            assertFalse(ReflectionHelpers.<Boolean>getField(item, "mShiftingMode"));
        }
    }

    @Test
    public void tappingAnItemChecksItAndShowsItsScreen() {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        // ids and screens are paired by index. Player comes last, so it is reached from another
        // screen rather than tapped while already showing.
        int[] ids = {R.id.action_instructions, R.id.action_about, R.id.action_others, R.id.action_player};
        Class<?>[] screens = {InstructionsFragment.class, AboutFragment.class, OthersFragment.class, PlayerFragment.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i], tap(ids[i]).getClass());
            assertTrue(menu.findItem(ids[i]).isChecked());
        }
    }
}
