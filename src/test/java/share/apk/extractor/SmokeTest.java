package share.apk.extractor;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import share.apk.extractor.activities.FileSendActivity;
import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void start() throws Exception {
        System.out.println("sourceDir=" + RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
        System.out.println("dataDir=" + RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        System.out.println("files=" + RuntimeEnvironment.getApplication().getFilesDir());
        File f = File.createTempFile("aaa", ".txt");
        ArrayList<Uri> l = new ArrayList<>(); l.add(Uri.fromFile(f));
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, l);
        FileSendActivity a = Robolectric.buildActivity(FileSendActivity.class, i).setup().get();
        System.out.println("title=" + a.getTitle() + " pending=" + FileSendActivity.pendingFiles.size());
        a.finish();
    }
}
