package com.qualedex.dots;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the game in its host, Robolectric: {@code mvn -B -q test -Dtest=Start
 * -Dsurefire.failIfNoSpecifiedTests=false}, with the properties screen (720x1280), tv (false),
 * actions (a file of user actions, one a line) and shots (target/shots). Without actions it writes
 * the shot "intro". {@link Host} is the host's part, for tests to reuse.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        String[] size = System.getProperty("screen", "720x1280").split("x");
        Host host = new Host();
        host.shots = new File(System.getProperty("shots", "target/shots"));
        host.start(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Boolean.getBoolean("tv"));
        String actions = System.getProperty("actions", "");
        if (actions.isEmpty()) {
            host.waitUntil(() -> GameConstants.gameStatus == 2 && host.activity.gc.imagesCreated, 30000);
            host.idle(1500);
            host.shot("intro");
        } else {
            for (String line : Files.readAllLines(new File(actions).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                host.act(line.split("\\s+"));
                host.idle(100);
                System.out.println("  status " + GameConstants.gameStatus);
            }
        }
        host.finish();
    }

    /** The host's part: the activity with its surface, the main looper, input, dialogs and shots. */
    public static class Host {
        public File shots = new File("target/shots");
        public int width, height;
        public ActivityController<Dots> controller;
        public Dots activity;
        private final Set<Dialog> printed = Collections.newSetFromMap(new IdentityHashMap<>());
        private int dialogsFrom, toasts;
        private long downTime;

        /** Screen in pixels (at Robolectric's default density, mdpi), TV or not; Dots with its surface. */
        public void start(int width, int height, boolean tv) {
            this.width = width;
            this.height = height;
            RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-"
                    + (width > height ? "land" : "port") + (tv ? "-television" : ""));
            UiModeManager uiMode = RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class);
            shadowOf(uiMode).setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            // A launch starts with a new process's statics; onCreate reads the others from the preferences.
            GameConstants.gameStatus = GameConstants.desiredGameStatus = 0;
            GameConstants.activeBoardRect = GameConstants.activeControlRect = 0;
            GameConstants.currentPlayer = GameConstants.PLAYER1;
            GameConstants.NO_TOUCHSCREEN = GameConstants.controlRectsActive = GameConstants.boardRectsActive = false;
            controller = Robolectric.buildActivity(Dots.class).create().start().resume().visible();
            giveSurface();
        }

        /** Calls the SurfaceHolder callbacks of the activity's GameView with the screen size. */
        public void giveSurface() {
            activity = controller.get();
            SurfaceHolder holder = activity.gameView.getHolder();
            for (SurfaceHolder.Callback callback
                    : new ArrayList<>(shadowOf(activity.gameView).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGB_565, width, height);
            }
            idle(100);
        }

        /** Runs the main looper, its clock following real time, for ms while the game's threads run. */
        public void idle(long ms) {
            long now = System.currentTimeMillis(), last = now, end = now + ms;
            do {
                LockSupport.parkNanos(10_000_000); // real time (SystemClock.sleep only moves the looper's clock)
                now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                report();
            } while (now < end);
        }

        /** Idles until the condition holds, at most ms; false if it never did. */
        public boolean waitUntil(BooleanSupplier condition, long ms) {
            for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); idle(50)) {
                if (System.currentTimeMillis() > end) return false;
            }
            return true;
        }

        public void tap(float x, float y) {
            touch(MotionEvent.ACTION_DOWN, x, y, 0);
            touch(MotionEvent.ACTION_UP, x, y, 50);
        }

        public void tap(Rect r) {
            tap(r.exactCenterX(), r.exactCenterY());
        }

        public void swipe(float x1, float y1, float x2, float y2) {
            touch(MotionEvent.ACTION_DOWN, x1, y1, 0);
            for (int i = 1; i < 5; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, i * 20);
            touch(MotionEvent.ACTION_UP, x2, y2, 100);
        }

        private void touch(int action, float x, float y, long after) {
            if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
            idle(20);
        }

        /** The lines on the current game's board, each counted once. */
        public int lines() {
            Playfield p = activity.gameView.game.playfield;
            int n = 0;
            for (int x = 0; x < p.columns; x++) for (int y = 0; y < p.rows; y++) {
                Field f = p.playfield[x][y];
                n += (f.getBorder(0) ? 1 : 0) + (f.getBorder(2) ? 1 : 0)
                        + (y == p.rows - 1 && f.getBorder(1) ? 1 : 0) + (x == p.columns - 1 && f.getBorder(3) ? 1 : 0);
            }
            return n;
        }

        /** Each box of the current game: its four borders (1 set), content and special content, e.g. "010000,". */
        public String board() {
            Playfield p = activity.gameView.game.playfield;
            StringBuilder s = new StringBuilder();
            for (int x = 0; x < p.columns; x++) for (int y = 0; y < p.rows; y++) {
                Field f = p.playfield[x][y];
                for (int b = 0; b < 4; b++) s.append(f.getBorder(b) ? 1 : 0);
                s.append(f.getContent()).append(f.getSpecialContent()).append(',');
            }
            return s.toString();
        }

        /** Mean colour difference (0..255) of a w by h area of a at ax,ay against one of b at bx,by. */
        public static double difference(Bitmap a, int ax, int ay, Bitmap b, int bx, int by, int w, int h) {
            long sum = 0;
            for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) {
                int p = a.getPixel(ax + x, ay + y), q = b.getPixel(bx + x, by + y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
            return sum / (3.0 * w * h);
        }

        /** A key down and up: to the top dialog if one shows (its window has the focus), else to the activity. */
        public void key(int keyCode) {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(now, now, action, keyCode, 0);
                if (topDialog() != null) topDialog().dispatchKeyEvent(event);
                else activity.dispatchKeyEvent(event);
                idle(20);
            }
        }

        public void back() { key(KeyEvent.KEYCODE_BACK); }

        /** The showing dialog shown last (not counting those of a destroyed activity), or null. */
        public Dialog topDialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= dialogsFrom; i--) if (shown.get(i).isShowing()) return shown.get(i);
            return null;
        }

        /** Clicks the button (AlertDialog.BUTTON_POSITIVE, ...) the top dialog shows; false if none. */
        public boolean dialogButton(int which) {
            View button = topDialog() instanceof AlertDialog alert ? alert.getButton(which) : null;
            return click(button != null && button.isShown() ? button : null);
        }

        /** Clicks item n of the top dialog's list; false if there is none. */
        public boolean dialogItem(int n) {
            Dialog dialog = topDialog();
            List<ListView> lists = dialog == null ? List.of() : find(dialog.getWindow().getDecorView(), ListView.class);
            if (lists.isEmpty() || n >= lists.get(0).getCount()) return false;
            ListView list = lists.get(0);
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
            idle(50);
            return true;
        }

        /** Clicks the view with that id name in the top dialog; false if there is none. */
        public boolean dialogView(String idName) {
            Dialog dialog = topDialog();
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            return click(dialog == null || id == 0 ? null : dialog.findViewById(id));
        }

        private boolean click(View view) {
            if (view == null) return false;
            view.performClick();
            idle(50);
            return true;
        }

        /** A configuration change with saved state, as a rotation makes; the new GameView gets its surface. */
        public void recreate() {
            dialogsFrom = ShadowDialog.getShownDialogs().size();
            controller.recreate();
            giveSurface();
        }

        /** The activity ends; a new one starts on the same preferences. */
        public void restart() {
            finish();
            dialogsFrom = ShadowDialog.getShownDialogs().size();
            controller = Robolectric.buildActivity(Dots.class).create().start().resume().visible();
            giveSurface();
        }

        /** Pauses, stops and destroys the activity, which ends the game's threads. */
        public void finish() { controller.pause().stop().destroy(); }

        /** Writes the game's frame as shots/NAME.png; null while there is no frame yet. */
        public File shot(String name) throws Exception {
            if (activity.gc.bufferBitmap == null) return null;
            Bitmap frame;
            synchronized (activity.gameView.getHolder()) { // the game thread draws each frame under this lock
                frame = activity.gc.bufferBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            shots.mkdirs();
            File file = new File(shots, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  shot " + file);
            return file;
        }

        /** Prints each dialog as it starts showing, each new toast and each started intent. */
        public void report() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog dialog : shown.subList(dialogsFrom, shown.size())) {
                if (!dialog.isShowing()) printed.remove(dialog);
                else if (printed.add(dialog)) System.out.println("  " + describe(dialog));
            }
            List<Toast> toastList = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < toastList.size(); toasts++)
                System.out.println("  toast " + ReflectionHelpers.getField(shadowOf(toastList.get(toasts)), "text"));
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
                System.out.println("  intent " + intent + " " + intent.getData());
        }

        /** A dialog's title, texts, [buttons] and list items, in one line. */
        public static String describe(Dialog dialog) {
            String title = "" + shadowOf(dialog).getTitle();
            StringBuilder text = new StringBuilder("dialog \"" + title + "\"");
            for (View view : find(dialog.getWindow().getDecorView(), View.class)) {
                if (!view.isShown()) continue;
                if (view instanceof Button button) text.append(" [").append(button.getText()).append("]");
                else if (view instanceof TextView words && words.length() > 0 && !title.equals(words.getText().toString()))
                    text.append(" \"").append(words.getText()).append('"');
                if (view instanceof ListView list) {
                    for (int i = 0; i < list.getCount(); i++)
                        text.append(" item ").append(i).append(" \"").append(list.getItemAtPosition(i)).append('"')
                                .append(list.isItemChecked(i) ? " (checked)" : "");
                }
            }
            return text.toString();
        }

        /** The views of a type in a view tree (not inside lists), in order. */
        public static <T extends View> List<T> find(View root, Class<T> type) {
            List<T> found = new ArrayList<>();
            if (type.isInstance(root)) found.add(type.cast(root));
            if (root instanceof ViewGroup group && !(root instanceof ListView))
                for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
            return found;
        }

        /** Carries out one action of an actions file, given as its words. */
        public void act(String... a) throws Exception {
            switch (a[0]) {
                case "tap": tap(Float.parseFloat(a[1]), Float.parseFloat(a[2])); break;
                case "swipe":
                    swipe(Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4]));
                    break;
                case "key": key(KeyEvent.keyCodeFromString(a[1].startsWith("KEYCODE_") ? a[1] : "KEYCODE_" + a[1])); break;
                case "back": back(); break;
                case "dialog":
                    boolean clicked = a[1].equals("item") ? dialogItem(Integer.parseInt(a[2]))
                            : a[1].equals("view") ? dialogView(a[2])
                            : dialogButton(a[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
                                    : a[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
                    if (!clicked) System.out.println("  (nothing to click)");
                    break;
                case "recreate": recreate(); break;
                case "restart": restart(); break;
                case "wait": idle(Long.parseLong(a[1])); break;
                case "shot": if (shot(a[1]) == null) System.out.println("  (no frame yet)"); break;
                default: throw new IllegalArgumentException("no action " + String.join(" ", a));
            }
        }
    }
}
