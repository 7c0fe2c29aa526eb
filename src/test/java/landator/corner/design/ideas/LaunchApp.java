/*
 * Finds the launcher activity's class through the package manager, builds it with the launch
 * intent, and makes it visible. It then prints the title and every list entry to standard output.
 * save is static and package-visible, so it can draw any activity's decor view into a PNG named by
 * the caller.
 */
package landator.corner.design.ideas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host here, Robolectric, as the system does: the launcher intent of the
 * package. It prints the galleries the first screen lists and writes a picture of it to
 * target/screens/main.png. Run: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // getLaunchIntentForPackage returns null when no activity carries the launcher category;
        // the next line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // visible() attaches the window so the decor view gets a real size. Otherwise save would
        // ask Bitmap.createBitmap for a zero-sized bitmap, which it rejects.
        Activity activity = Robolectric.buildActivity(start, launch).setup().visible().get();

        ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        System.out.println(activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
        System.out.println("Picture: " + save(activity, "main"));
    }

    static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sizes the bitmap to the decor view as laid out: a 320 by 470 pixel view gives a 320 by
        // 470 picture.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory on the first run. The result of
        // mkdirs is ignored, so a failure surfaces when FileOutputStream throws.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality of 100 has no effect. The finally block closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
