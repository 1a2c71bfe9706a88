/*
 * Runs the app interactively as a single Robolectric test. After launch it lets 3 s pass for the
 * splash, then maps each input line to a key press or a wait. show prints the destination, focus,
 * visible texts, any dialog and any new toast, then draws the activity window, with a showing
 * dialog centered over it, into a PNG. The toasts field carries the toast count from one call of
 * show to the next, so each toast is printed only once.
 */
package com.bravelor.tv;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The app on a TV-sized screen, driven by remote keys read from standard input, one per line
 * (up, down, left, right, ok, back, wait). After each key it prints the screen and saves it as
 * target/screen.png. Run by Start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class RemoteSession {

    private MainActivity activity;
    /**
     * The toast count already printed; show compares against it to print only new toasts.
     */
    private int toasts;

    @Test
    public void session() throws Exception {
        activity = Remote.launch();
        // 3000 ms passes the two-second splash, so the first print shows home.
        Remote.run(3000);
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Lines are trimmed and lowercased, so "OK " works; blank lines are skipped without
            // printing.
            String key = line.trim().toLowerCase();
            if (key.isEmpty()) {
                continue;
            }
            // Unknown words map to 0, which then selects either wait or the usage line.
            int keyCode = key.equals("up") ? KeyEvent.KEYCODE_DPAD_UP
                    : key.equals("down") ? KeyEvent.KEYCODE_DPAD_DOWN
                    : key.equals("left") ? KeyEvent.KEYCODE_DPAD_LEFT
                    : key.equals("right") ? KeyEvent.KEYCODE_DPAD_RIGHT
                    : key.equals("ok") ? KeyEvent.KEYCODE_DPAD_CENTER
                    : key.equals("back") ? KeyEvent.KEYCODE_BACK : 0;
            if (keyCode != 0) {
                Remote.press(activity, keyCode);
                // 800 ms after each key, more than the tests' 300, so the screen settles before it
                // is printed.
                Remote.run(800);
            } else if (key.equals("wait")) {
                Remote.run(3000);
            } else {
                // Anything unknown prints the key list and skips show, so no screen is printed or
                // saved.
                System.out.println("keys: up, down, left, right, ok, back, wait");
                continue;
            }
            show(key);
        }
    }

    private void show(String key) throws Exception {
        NavDestination destination = activity.getNavController().getCurrentDestination();
        System.out.println("== " + key);
        // Prints the id name, the fragment class for fragment destinations and the label when one
        // is set; "-" when there is no destination.
        System.out.println("screen: " + (destination == null ? "-" : name(destination.getId())
                + (destination instanceof FragmentNavigator.Destination ? " " + ((FragmentNavigator.Destination) destination).getClassName() : "")
                + (destination.getLabel() != null ? " \"" + destination.getLabel() + "\"" : "")));
        Dialog dialog = Remote.dialog();
        // Focus is read from the dialog while one is showing, since that window holds focus then.
        View focused = dialog != null ? dialog.getCurrentFocus() : activity.getWindow().getCurrentFocus();
        System.out.println("focus: " + (focused == null ? "-" : focused.getClass().getSimpleName() + " " + name(focused.getId())
                + " \"" + String.join(" | ", Remote.texts(focused)) + "\""));
        // These texts always come from the activity window; a dialog's texts get their own line
        // below.
        System.out.println("texts: " + String.join(" | ", Remote.texts(activity.getWindow().getDecorView())));
        if (dialog != null) {
            System.out.println("dialog: " + String.join(" | ", Remote.texts(dialog.getWindow().getDecorView())));
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Centers the dialog over the activity: for a 960x540 decor and a 600x300 dialog, the
            // offset is (180, 120).
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // Overwrites target/screen.png on every call, relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private String name(int id) {
        try {
            // NO_ID gives an empty name; an id missing from the resources falls back to "#" plus
            // the number.
            return id == View.NO_ID ? "" : "#" + activity.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "#" + id;
        }
    }
}
