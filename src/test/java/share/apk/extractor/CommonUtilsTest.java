/*
 * Robolectric tests for CommonUtils, one area per method: saved-folder access, pinyin and
 * highlighting, APK archive size scans, UTC dates, labels and digests, file names and storage,
 * content queries, shareable Uris, theme and drawing math, shape elevation, versions, and toasts
 * with argument checks. Test files are made under a TemporaryFolder, and two tests count the
 * process's open descriptors around a call to show nothing was left open.
 */
package share.apk.extractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import androidx.appcompat.widget.TintTypedArray;
import androidx.documentfile.provider.DocumentFile;
import net.sourceforge.pinyin4j.format.*;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.archive.ArchiveFile;
import app.archive.ArchiveInput;
import app.model.ApkSizeInfo;
import app.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent folders first, so names with slashes such as d/e/b work; an
     * existing file is overwritten.
     */
    private File write(String name, byte[] data) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void saveFolder() throws Exception {
        // Access is false while the savepath_uri setting is unset, and becomes true once it holds
        // the tree Uri.
        assertFalse(CommonUtils.hasSavePathAccess(context));
        Uri tree = TestDocs.tree(tmp.getRoot());
        context.getSharedPreferences("settings", 0).edit().putString("savepath_uri", tree.toString()).commit();
        assertTrue(CommonUtils.hasSavePathAccess(context));
        DocumentFile folder = CommonUtils.navigateOrCreateFolder(DocumentFile.fromTreeUri(context, tree), "Apks/New");
        assertTrue(new File(tmp.getRoot(), "primary:tree/Apks/New").isDirectory());
        // A second call with the same path finds the folders the first call made and returns the
        // same Uri, not a duplicate.
        assertEquals(folder.getUri(), CommonUtils.navigateOrCreateFolder(DocumentFile.fromTreeUri(context, tree), "Apks/New").getUri());
        assertEquals(context.getString(R.string.external_storage) + "/tree/Apks/New", CommonUtils.getDisplayPath(context, folder));
        // A plain file named like a path segment makes the walk fail, because it cannot be
        // descended into.
        write("primary:tree/file", new byte[1]);
        assertThrows(Exception.class, () -> CommonUtils.navigateOrCreateFolder(DocumentFile.fromTreeUri(context, tree), "file/x"));
    }

    @Test
    public void pinyin() throws Exception {
        // Chinese characters reduce to their initials, ASCII letters pass through, and the space
        // and punctuation are dropped, so 中国 ABC! gives zgABC.
        assertEquals("zgABC", CommonUtils.toPinyinPlain("中国 ABC!"));
        assertEquals("zhongguoa", CommonUtils.toPinyinTones("中国a"));
        assertEquals("zhong", CommonUtils.toPinyinTones("中，国"));
        assertEquals("lvse", CommonUtils.toPinyinMarked(" 绿色 "));
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        // pinyin4j rejects tone marks with the default ü setting; switching to WITH_U_UNICODE
        // makes the same call succeed.
        assertThrows(BadHanyuPinyinOutputFormatCombination.class, () -> CommonUtils.getPinyinForChar('中', format));
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        assertEquals("zhōng", CommonUtils.getPinyinForChar('中', format)[0]);
        assertEquals("lǜ", CommonUtils.getPinyinForChar('绿', format)[0]);
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        assertEquals("LÜ4", CommonUtils.getPinyinForChar('绿', format)[0]);
        // A non-Chinese character has no pinyin, so the result is null rather than an empty array.
        assertNull(CommonUtils.getPinyinForChar('a', format));
        // A query matches by initials (zg spans 0-2), by full pinyin (guoren spans 1-3, the last
        // two characters) or case-insensitively on plain text (ELL spans 1-4 in Hello); an empty
        // query adds no span.
        assertSpan(0, 2, CommonUtils.highlightText("中国人", "zg", Color.RED));
        assertSpan(1, 3, CommonUtils.highlightText("中国人", "guoren", Color.RED));
        assertSpan(1, 4, CommonUtils.highlightText("Hello", "ELL", Color.RED));
        assertEquals(0, CommonUtils.highlightText("Hello", "", Color.RED).getSpans(0, 5, Object.class).length);
        assertTrue(CommonUtils.openResourceStream("/pinyindb/unicode_to_hanyu_pinyin.txt").read() != -1);
    }

    private static void assertSpan(int start, int end, SpannableStringBuilder text) {
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(start + "-" + end, text.getSpanStart(span) + "-" + text.getSpanEnd(span));
    }

    @Test
    public void apkArchiveSizes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entries cover each rule. Android/data/a (3 bytes) matches data
            // case-insensitively, Android*data*c (2 bytes) counts as Android/data/c, the obb entry
            // gives 5, and only the top-level base.apk (7) counts as an apk; lib/x.apk and other
            // are left out. The expected totals are data 3+2=5, obb 5 and apk 7.
            String[] names = {"Android/data/a", "android/obb/b", "base.apk", "lib/x.apk", "Android*data*c", "other"};
            int[] sizes = {3, 5, 7, 11, 2, 13};
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(new byte[sizes[i]]);
            }
        }
        File file = write("backup.zip", bytes.toByteArray());
        // Counting open descriptors before and after the path scan checks that the archive opened
        // from the path is closed again.
        int files = openFiles();
        ApkSizeInfo fromFile = CommonUtils.scanApkFile(new ArchiveInput(new ArchiveFile(file.getPath())));
        assertEquals(files, openFiles());
        // The same bytes read from a path, a stream, a content Uri and a ZipFile must all give
        // identical entries and sizes.
        ApkSizeInfo[] infos = {fromFile,
                CommonUtils.scanApkFile(new ArchiveInput(new ArchiveFile(new ByteArrayInputStream(bytes.toByteArray())))),
                CommonUtils.scanApkFile(new ArchiveInput(new ArchiveFile(context, TestFiles.uri(file)))),
                CommonUtils.scanZipFile(new ZipFile(file))};
        for (ApkSizeInfo info : infos) {
            assertEquals("[Android/data/a, android/obb/b, base.apk, Android/data/c]", info.entries.toString());
            assertEquals("5 5 7", info.dataSize + " " + info.obbSize + " " + info.apkSize);
        }
        // Bytes that are not a zip yield an empty result rather than an exception, while a path
        // that does not exist gives null.
        assertEquals(0, CommonUtils.readZipSizes(new ByteArrayInputStream(new byte[]{1, 2, 3})).entries.size());
        assertNull(CommonUtils.scanApkFile(new ArchiveInput(new ArchiveFile(tmp.getRoot().getPath() + "/none.zip"))));
    }

    @Test
    public void utcDates() {
        // 97200000 ms is 27 hours after the epoch, so its UTC day starts at 24 hours, which is
        // 86400000.
        assertEquals(86400000L, CommonUtils.startOfDayMillis(97200000L));
        assertEquals(CommonUtils.startOfDayMillis(System.currentTimeMillis()), CommonUtils.getTodayStart().getTimeInMillis());
        assertEquals(0, CommonUtils.getEmptyUtcCalendar().getTimeInMillis());
        assertEquals("UTC", CommonUtils.newUtcCalendar(Calendar.getInstance()).getTimeZone().getID());
        // The month is counted from 1 and zero-padded, so January formats as 01.
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1), CommonUtils.formatCalendarField(Calendar.MONTH));
        assertEquals(4, CommonUtils.formatCalendarField(Calendar.YEAR).length());
        // The epoch in the US locale is checked with the full date pattern and with a skeleton
        // that localizes to the short month form.
        assertEquals("Thursday, January 1, 1970", CommonUtils.getDateFormat(Locale.US).format(new Date(0)));
        assertEquals("Jan 1, 1970", CommonUtils.getSkeletonDateFormat("yMMMd", Locale.US).format(new Date(0)));
    }

    @Test
    public void packageInfoAndDigests() throws Exception {
        assertEquals("Share APK Extractor", CommonUtils.getAppLabel(context, context.getPackageName()));
        // A package that is not installed gives an empty label instead of throwing.
        assertEquals("", CommonUtils.getAppLabel(context, "no.such.app"));
        PackageInfo info = new PackageInfo();
        // A PackageInfo with no signatures gives an empty string; with one signature, the expected
        // value is a fixed lower-case hex digest.
        assertEquals("", CommonUtils.getSignatureHash(info, "SHA-256"));
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertEquals("039058c6f2c0cb492c533b0a4d14ef77cc0f78abccced5287d84a1a2011cfb81", CommonUtils.getSignatureHash(info, "SHA-256"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.getDigest(new ByteArrayInputStream("abc".getBytes()), "MD5"));
        // An unknown algorithm name gives an empty string rather than an exception.
        assertEquals("", CommonUtils.getDigest(new ByteArrayInputStream("abc".getBytes()), "NO-SUCH"));
        // Each byte becomes two padded lower-case hex digits, so -1 is ff and 10 is 0a.
        assertEquals("ff0a", CommonUtils.bytesToHex(new byte[]{-1, 10}));
        assertEquals(891568578L, CommonUtils.computeCrc32(new ByteArrayInputStream("abc".getBytes())).getValue());

        File jar = new File(tmp.getRoot(), "app.apk");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write("<manifest/>".getBytes());
        }
        // An unsigned jar has no certificate, so all five fields are empty.
        assertArrayEquals(new String[]{"", "", "", "", ""}, CommonUtils.getCertificateInfo(jar.getPath()));
        // keytool and jarsigner from the running JDK make a self-signed key valid for two days and
        // sign the jar, so the JDK must include both tools.
        String bin = System.getProperty("java.home") + "/bin/", keys = tmp.getRoot() + "/keys";
        run(bin + "keytool", "-genkeypair", "-keystore", keys, "-storepass", "secret", "-keypass", "secret", "-alias", "k",
                "-keyalg", "RSA", "-dname", "CN=Tester", "-validity", "2");
        run(bin + "jarsigner", "-keystore", keys, "-storepass", "secret", jar.getPath(), "k");
        int files = openFiles();
        String[] cert = CommonUtils.getCertificateInfo(jar.getPath());
        assertEquals(files, openFiles());
        // The certificate is self-signed, so both of the first two fields read CN=Tester, and the
        // fifth field's date must be later than the fourth's.
        assertEquals("CN=Tester CN=Tester", cert[0] + " " + cert[1]);
        assertTrue(Date.parse(cert[4]) > Date.parse(cert[3]));
    }

    /**
     * Counts the entries in /proc/self/fd, the process's open descriptors, so it works only where
     * procfs exists, such as on Linux.
     */
    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    private static void run(String... command) throws Exception {
        // Runs a tool with its output in the test log and fails unless it exits with 0.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    public void fileNamesAndStorage() throws Exception {
        write("d/a", new byte[3]);
        write("d/e/b", new byte[4]);
        // Directory sizes are summed recursively: 3 bytes in d/a plus 4 in d/e/b gives 7, and a
        // missing path gives 0.
        assertEquals(7, CommonUtils.getFileSize(new File(tmp.getRoot(), "d")));
        assertEquals(0, CommonUtils.getFileSize(new File(tmp.getRoot(), "none")));
        // Only the last dot splits the name: a.tar.gz has extension gz and base a.tar, and a name
        // without a dot stays whole.
        assertEquals("gz", CommonUtils.getFileExtension("a.tar.gz"));
        assertEquals("a.tar", CommonUtils.removeExtension("a.tar.gz"));
        assertEquals("README", CommonUtils.removeExtension("README"));
        assertFalse(CommonUtils.isValidFileName("a:b"));
        assertTrue(CommonUtils.isValidFileName(CommonUtils.sanitizeFileName("a?\\/:*\"<>|b")));
        // Each ?-and-letter pair is dropped, leaving only a and b.
        assertEquals("ab", CommonUtils.removeUnknownChars("a?N?P?V?C?Y?M?D?H?I?S?Ab"));
        // The shadow StatFs reports 5 available blocks for this path, so the available bytes are 5
        // × BLOCK_SIZE.
        ShadowStatFs.registerStats(tmp.getRoot(), 100, 10, 5);
        assertEquals(5L * ShadowStatFs.BLOCK_SIZE, CommonUtils.getAvailableBytes(tmp.getRoot().getPath()));
        String external = CommonUtils.getExternalStoragePath();
        assertFalse(external.isEmpty());
        // No storage root that is returned may lie inside an app-specific android/data folder.
        for (String root : CommonUtils.getStoragePaths(context)) assertFalse(root.contains("/android/data"));
        CommonUtils.scanMediaStorage(context);
        // The media scan is checked through the service it starts, MediaScannerService, which is
        // asked to scan the external volume.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.android.providers.media.MediaScannerService", scan.getComponent().getClassName());
        assertEquals("external", scan.getStringExtra("volume"));
    }

    @Test
    public void contentQueries() throws Exception {
        File file = write("a.txt", new byte[2]);
        Uri uri = TestFiles.uri(file);
        // For a content Uri backed by a real file, the data path is that file's path and the
        // display name is its name.
        assertEquals(file.getPath(), CommonUtils.getDataPath(context, uri));
        assertEquals("a.txt", CommonUtils.queryColumn(context, uri, "_display_name"));
        // An unknown column and an unknown provider both give null.
        assertNull(CommonUtils.queryColumn(context, uri, "no_such_column"));
        assertNull(CommonUtils.getDataPath(context, Uri.parse("content://no.such.provider/a")));
    }

    @Test
    public void shareableUri() throws Exception {
        // The path is normalized, with x-1/../x-1 collapsing to x-1, and the space is
        // percent-encoded in the content Uri.
        assertEquals(Uri.parse("content://share.apk.extractor.FileProvider/apk/x-1/a%20b.apk"),
                CommonUtils.getFileUri(context, new File("/data/app/x-1/../x-1/a b.apk")));
        // A file outside the shared locations, such as one in the temporary folder, is rejected
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CommonUtils.getFileUri(context, tmp.newFile()));
    }

    @Test
    public void themeAndDrawing() {
        // AppTheme resolves colorPrimary to colorTitle, so each color helper is expected to return
        // that color.
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        int title = context.getColor(R.color.colorTitle);
        TypedArray array = themed.obtainStyledAttributes(new int[]{R.attr.colorPrimary, android.R.attr.windowBackground});
        assertEquals(title, CommonUtils.getColorStateFromArray(themed, array, 0).getDefaultColor());
        assertEquals(title, CommonUtils.getColorStateFromAttr(themed, TintTypedArray.obtainStyledAttributes(themed, null, new int[]{R.attr.colorPrimary}), 0).getDefaultColor());
        assertNotNull(CommonUtils.getDrawableFromArray(themed, array, 1));
        assertEquals(title, CommonUtils.resolveThemeAttr(themed, R.attr.colorPrimary, "Screen"));
        // An attribute the theme leaves unset makes resolveThemeAttr throw rather than return a
        // default.
        assertThrows(IllegalArgumentException.class, () -> CommonUtils.resolveThemeAttr(themed, R.attr.fontProviderAuthority, "Screen"));
        assertTrue(CommonUtils.getThemeBoolean(themed, R.attr.windowActionBar, false));
        assertFalse(CommonUtils.getThemeBoolean(themed, R.attr.colorPrimary, false));
        assertEquals(PorterDuff.Mode.MULTIPLY, CommonUtils.toPorterDuffMode(14, null));
        // A mode code outside the known ones falls back to the default that is passed in, while a
        // null tint gives no filter.
        assertEquals(PorterDuff.Mode.SRC_IN, CommonUtils.toPorterDuffMode(99, PorterDuff.Mode.SRC_IN));
        View view = new View(themed);
        assertNull(CommonUtils.createTintFilter(view.getBackground(), null, PorterDuff.Mode.SRC_IN));
        assertNotNull(CommonUtils.createTintFilter(array.getDrawable(1), ColorStateList.valueOf(Color.RED), PorterDuff.Mode.SRC_IN));
        assertEquals(16 * context.getResources().getDisplayMetrics().density, CommonUtils.dpToPx(context, 16), 0.001);
        // lerp(10, 20, 0.25) is 10 + 0.25 × 10 = 12.5, and the distance from (1,1) to (4,5) is the
        // 3-4-5 triangle's 5.
        assertEquals(12.5f, CommonUtils.lerp(10, 20, 0.25f), 0.001);
        assertEquals(5f, CommonUtils.distance(1, 1, 4, 5), 0.001);
        View popup = new View(themed);
        // With an unmeasured popup the offset is 0,0; once the popup is 5000 px tall, it is placed
        // 5000 px up.
        assertArrayEquals(new int[]{0, 0}, CommonUtils.getPopupLocation(view, popup));
        popup.setMinimumHeight(5000);
        assertArrayEquals(new int[]{0, -5000}, CommonUtils.getPopupLocation(view, popup));
    }

    @Test
    public void shapeElevation() {
        assertTrue(CommonUtils.createShapeModel(1) instanceof c.b.b.b.v.e_2);
        assertTrue(CommonUtils.createShapeModel(5) instanceof c.b.b.b.v.k);
        // The parent's elevation is 3, the value the last assertion expects once the flag is set;
        // before that, the expected value is 0.
        FrameLayout parent = new FrameLayout(context);
        View view = new View(context);
        parent.addView(view);
        parent.setElevation(3);
        c.b.b.b.v.i shape = new c.b.b.b.v.i(Color.RED);
        view.setBackground(shape);
        CommonUtils.setShapeElevation(view, 4);
        assertEquals(4f, shape.b_4.o, 0);
        shape.b_4.b = new c.b.b.b.m.a_2(false);
        CommonUtils.updateParentOffset(view, shape);
        assertEquals(0f, shape.b_4.n, 0);
        shape.b_4.b.a = true;
        CommonUtils.updateParentOffset(view, shape);
        assertEquals(3f, shape.b_4.n, 0);
    }

    @Test
    public void versions() {
        // The returned component's factory must build an object that reports the given name and
        // version.
        c.b.c.b.e_2<?> component = CommonUtils.buildRequest("lib", "1.2");
        assertEquals(1, component.d);
        assertEquals(c.b.c.i.e_2.class, component.type);
        c.b.c.i.e_2 version = (c.b.c.i.e_2) component.factory.a();
        assertEquals("lib 1.2", version.a() + " " + version.b());
        assertTrue(CommonUtils.getKotlinVersion().matches("\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void uiAndChecks() throws Exception {
        // Two toasts are shown in a row: the second must cancel the first through the shared
        // CommonUtils.toast and become the latest one shown.
        CommonUtils.showToastAsync(context, "one", 0);
        SendScreen.idle();
        android.widget.Toast first = CommonUtils.toast;
        CommonUtils.showToastAsync(context, "two", 0);
        SendScreen.idle();
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("two", ShadowToast.getTextOfLatestToast());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.hideKeyboard(activity); // no focused view: nothing to hide, nothing thrown

        // isWifiConnected follows the flag passed to SendScreen.settings: false reads as not
        // connected and true as connected.
        assertFalse(CommonUtils.isWifiConnected(SendScreen.settings(SendScreen.PORT, false)));
        assertTrue(CommonUtils.isWifiConnected(SendScreen.settings(SendScreen.PORT, true)));
        assertEquals("x", CommonUtils.requireNonNull("x", "missing"));
        // Both checks return or pass quietly on good input, and throw with the given message on
        // bad input.
        assertEquals("missing", assertThrows(NullPointerException.class, () -> CommonUtils.requireNonNull(null, "missing")).getMessage());
        CommonUtils.checkState(true, "bad");
        assertEquals("bad", assertThrows(IllegalStateException.class, () -> CommonUtils.checkState(false, "bad")).getMessage());
    }
}
