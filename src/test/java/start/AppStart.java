package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gallery.activities.MediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import storyserver.StoryServer;
import testutil.TestMedia;

/**
 * The start command (see README): runs the app in Robolectric as its host. It grants the storage
 * permissions, registers the media-store stand-in, copies the folder named by -Dstart.media into
 * external storage, sets -Dstart.photo (a path under external storage) as the photo last tapped in
 * the folder screen, the one the older photo editors edit, serves the story videos of
 * -Dstart.stories (sub-folders are categories) through the story server stand-in, launches the LAUNCHER activity (or -Dstart.activity, with -Dstart.extras
 * "key=value;key=value" as string extras), lets the main looper run, and follows the activities each
 * screen starts, printing each screen's class, title and visible texts and writing a screenshot to
 * target/screens/ where Robolectric's native graphics draws one (set by the pom's start profile).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestMedia.grantStorage();
        TestMedia.registerMediaStore();
        String media = System.getProperty("start.media", "");
        if (!media.isEmpty()) copyInto(Path.of(media), Environment.getExternalStorageDirectory().toPath());
        String photo = System.getProperty("start.photo", "");
        if (!photo.isEmpty()) MediaActivity.lastClickedPath = new File(Environment.getExternalStorageDirectory(), photo).getPath();
        String stories = System.getProperty("start.stories", "");
        if (!stories.isEmpty()) System.setProperty("firebase.remoteconfig.mobilests", StoryServer.start(new File(stories)));

        Intent intent;
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        }
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            int eq = extra.indexOf('=');
            if (eq > 0) intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }

        File screens = new File("target/screens");
        screens.mkdirs();
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            for (int i = 0; i < 60; i++) { // 6 s of the main looper's clock, with real time for background threads
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("== Screen " + screen + ": " + cls.getName());
            System.out.println("title: " + activity.getTitle());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            screenshot(root, new File(screens, screen + "-" + cls.getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("(started outside the app: " + intent + ")");
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void screenshot(View root, File file) {
        try {
            if (root.getWidth() == 0 || root.getHeight() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        } catch (Throwable e) {
            System.out.println("(no screenshot: " + e + ")");
        }
    }

    private static void copyInto(Path folder, Path storage) throws Exception {
        Path target = storage.resolve(folder.getFileName());
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = target.resolve(folder.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(to);
                else Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
