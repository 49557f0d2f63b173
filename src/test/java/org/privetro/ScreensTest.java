/*
 * Launches MainActivity fresh for each scenario and checks the screens before the canvas:
 * onboarding on first start and the projects grid built from the app's "privetro" folder. It also
 * checks creating, reopening, renaming and deleting projects. project() fakes a stored project by
 * writing its three files with a chosen PNG time. Results are read both from the screen objects
 * and from a sorted listing of the folder.
 */
package org.privetro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.privetro.screen.OnboardingScreen;
import org.privetro.screen.ProjectsScreen;
import org.privetro.surface.Surface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs queued main-looper work without moving the clock; the onboarding scroll needs
        // idleFor instead.
        shadowOf(getMainLooper()).idle();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void notFirstStart() {
        // With first_start false the launch lands on the projects screen, not onboarding.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("first_start", false).commit();
    }

    private File dir() {
        return new File(ctx.getFilesDir(), "privetro");
    }

    /** A project as the app stores it: image_NAME.png, .skr and .layers. */
    private void project(String name, long modified) throws Exception {
        dir().mkdirs();
        File png = new File(dir(), "image_" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Left empty, as the grid and rename only need the files to exist.
        new FileOutputStream(new File(dir(), "image_" + name + ".skr")).close();
        new FileOutputStream(new File(dir(), "image_" + name + ".layers")).close();
        // Only the PNG's time is set, and the grid orders newest first by it.
        png.setLastModified(modified);
    }

    private String[] names() {
        String[] names = dir().list();
        // File.list gives no order, so it is sorted to make compared listings stable.
        Arrays.sort(names);
        return names;
    }

    private static ProjectsScreen projects(MainActivity activity) {
        return (ProjectsScreen) activity.screenHost.top();
    }

    private static String cardName(ProjectsScreen screen, int i) {
        return ((TextView) screen.rvProjects.getChildAt(i).findViewById(R.id.tv_project_name)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given text exactly; null
        // if none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks a row of the card menu that the long-press or the more button opened. */
    private void cardMenu(String row) {
        // Searches the latest dialog's window, which holds the card menu.
        withText(dialog().getWindow().getDecorView(), row).performClick();
        idle();
    }

    private static void stroke(Surface surface) {
        Matrix m = surface.getPanZoomHelper().getMatrix(new Matrix());
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Sheet points (10,10), (30,30), (50,50) and (70,70), mapped to view coordinates:
            // down, two moves and up draw a short diagonal.
            float[] p = {10 + 20 * i, 10 + 20 * i};
            m.mapPoints(p);
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], p[0], p[1], 0));
        }
        idle();
    }

    /** The create dialog's button gives a blank canvas of the configured size; one stroke on it. */
    private void drawNew(MainActivity activity, View createButton) {
        createButton.performClick();
        idle();
        activity.getCreateDialog().findViewById(R.id.btn_create).performClick();
        idle();
        assertNull(activity.screenHost.top());
        assertNull(activity.getCreateDialog());
        assertFalse(activity.mSurface.hasStrokes);
        // A canvas_size of "300x200" gives width 200 and height 300.
        assertEquals(200, activity.mSurface.getLayers().width);
        assertEquals(300, activity.mSurface.getLayers().height);
        stroke(activity.mSurface);
    }

    /** The colour a dot of the onboarding pager shows. */
    private static int dot(OnboardingScreen screen, int i) {
        View dot = screen.dots.getChildAt(i);
        // The dot's colour shows only in what it draws, so it is rendered into a bitmap and its
        // centre pixel read.
        Bitmap bitmap = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
        dot.draw(new Canvas(bitmap));
        return bitmap.getPixel(dot.getWidth() / 2, dot.getHeight() / 2);
    }

    private static void back(MainActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    @Test
    public void firstStartShowsOnboardingAndSkipOrBackLandsOnProjects() {
        MainActivity activity = launch();
        OnboardingScreen onboarding = (OnboardingScreen) activity.screenHost.top();
        // The first launch clears first_start, read here with a default of true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("first_start", true));
        assertEquals(3, onboarding.pager.getAdapter().getItemCount());
        int on = ctx.getColor(R.color.m3_primary);
        assertEquals(on, dot(onboarding, 0));
        assertTrue(on != dot(onboarding, 1));
        // Next scrolls to the following slide and moves the highlighted dot.
        onboarding.btnNext.performClick();
        // Two seconds let the smooth scroll finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, onboarding.current);
        assertEquals(on, dot(onboarding, 1));
        assertTrue(on != dot(onboarding, 0));
        onboarding.btnSkip.performClick();
        idle();
        assertTrue(activity.screenHost.top() instanceof ProjectsScreen);
        // A stack of one: onboarding was replaced, not covered.
        assertEquals(1, activity.screenHost.stack.size());

        // The last slide turns Next into Start and hides Skip; the back key asks onboarding
        // first, which finishes it the same way.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("first_start", true).commit();
        MainActivity second = launch();
        onboarding = (OnboardingScreen) second.screenHost.top();
        // Jumps straight to the last of the three slides.
        onboarding.pager.scrollToPosition(2);
        idle();
        assertEquals(2, onboarding.current);
        assertEquals(ctx.getString(R.string.onboarding_start), onboarding.btnNext.getText().toString());
        assertEquals(View.INVISIBLE, onboarding.btnSkip.getVisibility());
        back(second);
        assertTrue(second.screenHost.top() instanceof ProjectsScreen);
        assertEquals(1, second.screenHost.stack.size());
        // Back ended onboarding without finishing the activity.
        assertFalse(second.isFinishing());
    }

    @Test
    public void gridListsProjectsNewestFirstOrTheEmptyState() throws Exception {
        notFirstStart();
        ProjectsScreen empty = projects(launch());
        assertEquals(View.VISIBLE, empty.emptyState.getVisibility());
        assertEquals(View.GONE, empty.rvProjects.getVisibility());
        // With no projects the grid and FAB are hidden and the empty state holds the create
        // button.
        assertEquals(View.GONE, empty.fab.getVisibility());

        long now = System.currentTimeMillis();
        project("old", now - 60_000);
        project("new", now);
        // notes.png lacks the image_ prefix, so the grid lists only the two projects.
        new FileOutputStream(new File(dir(), "notes.png")).close();
        ProjectsScreen screen = projects(launch());
        assertEquals(View.GONE, screen.emptyState.getVisibility());
        assertEquals(2, screen.rvProjects.getChildCount());
        assertEquals("new", cardName(screen, 0));
        assertEquals("old", cardName(screen, 1));
    }

    @Test
    public void newDrawingIsSavedOnBackUnderItsOwnName() {
        notFirstStart();
        Prefs.instance.setValue("canvas_size", "300x200");
        MainActivity activity = launch();
        // The empty state's create button, as the FAB is hidden while there are no projects.
        drawNew(activity, projects(activity).findViewById(R.id.btn_empty_create));
        back(activity);
        ProjectsScreen screen = projects(activity);
        assertEquals(1, screen.adapter.list.size());
        String first = screen.adapter.list.get(0).getName();
        // Drops ".png", e.g. image_1.png to image_1, to build the names of the other two files.
        String stem = first.substring(0, first.length() - 4);
        assertTrue(Arrays.asList(names()).containsAll(Arrays.asList(first, stem + ".skr", stem + ".layers")));

        // Open it (the canvas shows it), back saves it again in place.
        screen.rvProjects.getChildAt(0).performClick();
        idle();
        assertNull(activity.screenHost.top());
        assertTrue(activity.mSurface.hasStrokes);
        back(activity);
        // Reopening and going back saves in place, still one project.
        assertEquals(1, projects(activity).adapter.list.size());

        // A second new drawing does not overwrite the project opened last.
        drawNew(activity, projects(activity).fab);
        back(activity);
        screen = projects(activity);
        assertEquals(2, screen.adapter.list.size());
        // Newest first: the new drawing at 0, the earlier one at 1.
        assertEquals(first, screen.adapter.list.get(1).getName());
    }

    @Test
    public void renameRefusesEmptyOrForbiddenNamesAndMovesEveryFile() throws Exception {
        notFirstStart();
        project("cat", System.currentTimeMillis());
        ProjectsScreen screen = projects(launch());
        screen.rvProjects.getChildAt(0).performLongClick();
        idle();
        cardMenu(ctx.getString(R.string.projects_rename));
        AlertDialog rename = dialog();
        EditText name = rename.findViewById(R.id.et_project_name);
        assertEquals("cat", name.getText().toString());
        View save = rename.getButton(DialogInterface.BUTTON_POSITIVE);

        // A name of only a space is refused with the empty-field error.
        name.setText(" ");
        save.performClick();
        assertEquals(ctx.getString(R.string.error_field_empty), name.getError().toString());
        // A slash is refused; the dialog stays open and no file is renamed.
        name.setText("a/b");
        save.performClick();
        assertEquals(ctx.getString(R.string.projects_rename_invalid), name.getError().toString());
        assertTrue(rename.isShowing());
        assertEquals("[image_cat.layers, image_cat.png, image_cat.skr]", Arrays.toString(names()));

        name.setText("dog");
        // An accepted name closes the dialog and renames all three files.
        save.performClick();
        idle();
        assertFalse(rename.isShowing());
        assertEquals("[image_dog.layers, image_dog.png, image_dog.skr]", Arrays.toString(names()));
        assertEquals("dog", cardName(screen, 0));
    }

    @Test
    public void deleteRemovesTheProjectFiles() throws Exception {
        notFirstStart();
        project("cat", System.currentTimeMillis());
        MainActivity activity = launch();
        // As if it were the project open on the canvas.
        activity.setCurrentProjectName("image_cat");
        ProjectsScreen screen = projects(activity);
        screen.rvProjects.getChildAt(0).findViewById(R.id.btn_project_more).performClick();
        idle();
        cardMenu(ctx.getString(R.string.delete));
        // Confirms the deletion.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // All three files are gone, the list is empty and the empty state shows.
        assertEquals(0, names().length);
        assertEquals(0, screen.adapter.list.size());
        assertEquals(View.VISIBLE, screen.emptyState.getVisibility());
        // Pausing must not write it back.
        assertNull(activity.getCurrentProjectName());
    }
}
