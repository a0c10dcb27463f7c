/*
 * Static helpers for working with apk packages and their host device. They cover turning Chinese
 * text into pinyin (used by highlightText for search matching), measuring apk, data and obb sizes
 * inside zip archives, reading signatures, certificates and digests, resolving storage, content
 * and document-tree paths, theme attribute and tint lookups, and UTC calendar arithmetic. The call
 * chains are: the three toPinyin methods all go through getPinyinForChar; scanApkFile picks
 * readZipSizes or scanZipFile by source kind; and the date helpers build on newUtcCalendar and
 * getUtcTimeZone. The only static state is the toast slot and the lazily cached
 * resourceHelperClass. Many methods catch every exception, print it and return a fallback such as
 * "", 0, false, null or a partly filled result, so callers cannot tell a failure from an empty
 * answer.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.icu.text.DateFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;

import app.UiHandler;
import app.archive.ArchiveFile;
import app.archive.ArchiveInput;
import app.model.ApkSizeInfo;
import app.task.ShowToastRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kotlin.KotlinVersion;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import share.apk.extractor.R;

public class CommonUtils {

    /**
     * Static, so a single instance is shared process-wide by whatever code assigns it.
     */
    public static Toast toast;

    /**
     * Returns the result of checking the save path stored in the settings, false if none is stored
     * or the check fails
     */
    public static boolean hasSavePathAccess(Context context) {
        // The tree URI chosen by the user is kept as a string under "savepath_uri" in the private
        // "settings" preferences.
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String savePath = preferences.getString("savepath_uri", "");

        // An empty stored value means no folder was ever picked, so the URI is not parsed at all.
        if ("".equals(savePath)) return false;

        try {
            // Any exception thrown while parsing the URI or querying the document is printed, and
            // the method then falls through to return false.
            DocumentFile file = DocumentFile.fromTreeUri(context, Uri.parse(savePath));

            return file.canWrite();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns a correctly formatted string for year, day or month. Adding leading zeros if needed
     * Used to avoid results such as 25.3.2013
     * `Calendar.getInstance().get(Calendar.MONTH)` needs to be incremented as it returns 0-11
     */
    public static String formatCalendarField(int field) {
        // The field is always read from the current moment, so the result depends on the time of
        // the call and the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int value = calendar.get(field);

        if (field == Calendar.MONTH) value += 1;

        // Only values 0 to 9 get padded, so day 7 gives "07" while 25 stays "25"; wider values
        // such as a four-digit year pass through unchanged.
        if (value >= 0 && value <= 9) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Returns the first letter of the pinyin of each character, with non-word characters removed
     */
    public static String toPinyinPlain(String text) {

        StringBuilder sb = new StringBuilder();
        char[] chars = text.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        try {
            for (int i = 0; i < chars.length; i++) {
                // Characters at or below 128 are copied unchanged, and only the rest are looked
                // up, so ASCII letters and digits survive into the result.
                if (chars[i] > 128) {
                    String[] pinyins = getPinyinForChar(chars[i], defaultFormat);
                    // A character with no pinyin reading is dropped instead of copied.
                    if (pinyins == null) continue;
                    // Only the first letter of the first reading is kept, so a character read as
                    // "zhong" contributes just 'z', and a character with several readings always
                    // uses the first one.
                    sb.append(pinyins[0].charAt(0));
                } else {
                    sb.append(chars[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinException) {
            badHanyuPinyinException.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // \W removes everything that is not an ASCII letter, digit or underscore, so spaces and
        // punctuation vanish: "A-b c" becomes "Abc".
        return sb.toString().replaceAll("\\W", "").trim();
    }

    /**
     * Returns the full pinyin of each character without tones
     */
    public static String toPinyinTones(String text) {

        StringBuilder sb = new StringBuilder();
        char[] chars = text.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        try {
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] > 128) {
                    // The whole first reading is appended, without tone digits. A character above
                    // 128 with no reading gets null from getPinyinForChar, and indexing it throws
                    // NullPointerException; the loop ends there and the text converted before it
                    // is returned.
                    sb.append(getPinyinForChar(chars[i], defaultFormat)[0]);
                } else {
                    sb.append(chars[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Returns the trimmed text with its Chinese characters replaced by their pinyin,
     * other characters are left as-is
     */
    public static String toPinyinMarked(String text) {

        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With the v-char type WITH_V, getPinyinForChar writes "u:" as "v".
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuilder sb = new StringBuilder();
        // The input is trimmed before conversion, so the result has no leading or trailing
        // whitespace.
        char[] chars = text.trim().toCharArray();

        try {
            for (int i = 0; i < chars.length; i++) {

                // Only characters in the range 4E00 to 9FA5 are converted. Other non-ASCII
                // characters are kept as they are, unlike in toPinyinPlain.
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    // For a character with several readings only the first is used, so a "u:"
                    // reading such as "lu:" comes out as "lv".
                    sb.append(getPinyinForChar(chars[i], defaultFormat)[0]);
                } else {
                    sb.append(chars[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinException) {
            badHanyuPinyinException.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Filled in by openResourceStream on its first successful lookup and reused after that.
     */
    public static Class resourceHelperClass;

    /**
     * Opens a resource relative to pinyin4j's ResourceHelper class
     * Throws NoClassDefFoundError if that class cannot be found
     */
    public static BufferedInputStream openResourceStream(String resource) {

        Class clazz = resourceHelperClass;
        // The class is looked up by name only while the cache is empty. Two threads calling for
        // the first time at once may both look it up, and each then stores the same class.
        if (clazz == null) {
            try {
                clazz = Class.forName("net.sourceforge.pinyin4j.ResourceHelper");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            resourceHelperClass = clazz;
        }

        // Relative resource names resolve against the class's package. If the resource is missing,
        // getResourceAsStream returns null and the wrapper is built around null, so the failure
        // only shows up when the stream is first read.
        return new BufferedInputStream(clazz.getResourceAsStream(resource));
    }

    /**
     * Reads a zip stream and sums the sizes of the entries under android/data, under android/obb
     * and of the top-level apk files
     */
    public static ApkSizeInfo readZipSizes(InputStream inputStream) {
        ZipInputStream in;

        // Totals start at zero and grow only for matching entries, so an empty or unreadable
        // archive returns an info with no entries and zero sizes.
        ApkSizeInfo apkSizeInfo = new ApkSizeInfo(null);

        try {
            in = new ZipInputStream(inputStream);
            ZipEntry ze;
            // getNextEntry places the stream at the start of that entry's data, and reading until
            // -1 consumes only the current entry.
            while ((ze = in.getNextEntry()) != null) {
                // Each '*' is treated as a path separator before matching, so "Android*data*x" is
                // counted the same as "android/data/x".
                String fileName = ze.getName().replaceAll("\\*", "/");

                // Prefixes are compared case-insensitively and tested in the order data, obb, apk,
                // so an entry is counted in at most one total. Directories are skipped in every
                // branch.
                if (fileName.toLowerCase().startsWith("android/data") && !ze.isDirectory()) {

                    apkSizeInfo.entries.add(fileName);

                    // The size is found by reading the uncompressed bytes, because an entry read
                    // from a stream may not report its size up front.
                    long reclen = 0;
                    byte[] buffer = new byte[1024];

                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        reclen += length;
                    }

                    apkSizeInfo.dataSize += reclen;
                } else if (fileName.toLowerCase().startsWith("android/obb") && !ze.isDirectory()) {

                    apkSizeInfo.entries.add(fileName);

                    long reclen = 0;
                    byte[] buffer = new byte[1024];

                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        reclen += length;
                    }

                    apkSizeInfo.obbSize += reclen;
                } else if (fileName.toLowerCase().endsWith(".apk") && !ze.isDirectory() && !fileName.contains("/")) {

                    apkSizeInfo.entries.add(fileName);

                    long reclen = 0;
                    byte[] buffer = new byte[1024];

                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        reclen += length;
                    }

                    apkSizeInfo.apkSize += reclen;
                }
            }
            // Closing the ZipInputStream also closes the stream that was passed in.
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return apkSizeInfo;
    }

    /**
     * Returns the Kotlin runtime version, or null if Kotlin is not available
     */
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }


    /**
     * Sorts entries with the same rules as readZipSizes, but takes each size from the zip's
     * central directory through getSize instead of reading the data. This is faster, but it needs
     * random access to a file.
     */
    public static ApkSizeInfo scanZipFile(ZipFile zipFile) {

        ApkSizeInfo apkSizeInfo = new ApkSizeInfo(null);

        try {
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            while (en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                // The same '*'-to-'/' normalisation as in readZipSizes, so both methods classify
                // entries identically.
                String fileName = entry.getName().replaceAll("\\*", "/");

                if (fileName.toLowerCase().startsWith("android/data") && !entry.isDirectory()) {

                    apkSizeInfo.entries.add(fileName);

                    apkSizeInfo.dataSize += entry.getSize();
                } else if (fileName.toLowerCase().startsWith("android/obb") && !entry.isDirectory()) {

                    apkSizeInfo.entries.add(fileName);

                    apkSizeInfo.obbSize += entry.getSize();
                } else if (fileName.toLowerCase().endsWith(".apk") && !fileName.contains("/") && !entry.isDirectory()) {

                    apkSizeInfo.entries.add(fileName);

                    apkSizeInfo.apkSize += entry.getSize();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apkSizeInfo;
    }

    public static ApkSizeInfo scanApkFile(ArchiveInput input) {

        ArchiveFile archiveFile = input.archiveFile;

        // Stays null when the source is none of the three kinds or when opening the archive
        // throws.
        ApkSizeInfo sizeInfo = null;

        try {
            // Stream and content sources can only be read in sequence, so they go to readZipSizes.
            // Plain files can be opened as a ZipFile and scanned through its directory.
            if (archiveFile.isStreamSource() || archiveFile.isContentSource()) {
                sizeInfo = readZipSizes(archiveFile.openInputStream());
            } else if (archiveFile.isFileSource()) {
                ZipFile zipFile = new ZipFile(archiveFile.path);
                sizeInfo = scanZipFile(zipFile);
                // scanZipFile catches its own exceptions, so this close is reached whenever the
                // ZipFile was opened.
                zipFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizeInfo;
    }

    /**
     * Builds a set component holding the given name and version
     */
    public static c.b.c.b.e_2<?> buildRequest(String name, String version) {

        // The name and version are wrapped in a c.b.c.i.a_2, which is passed through a c.b.c.b.c_2
        // to the builder; field d is set before build so the built object carries it.
        c.b.c.i.a_2 libraryVersion = new c.b.c.i.a_2(name, version);
        c.b.c.b.e_2.a_2 builder = c.b.c.b.e_2.a(c.b.c.i.e_2.class);
        builder.d = 1;
        builder.a(new c.b.c.b.c_2(libraryVersion));

        return builder.a();
    }

    /**
     * Creates the shape model for the given type, the first one for unknown types.
     */
    public static c.b.b.b.v.d_2 createShapeModel(int type) {
        switch (type) {
            case 0:
                return new c.b.b.b.v.k();
            case 1:
                return new c.b.b.b.v.e_2();
            default:
                return new c.b.b.b.v.k();
        }
    }

    /**
     * android.icu.text.DateFormat only exists from API 24, which is why the annotation is needed.
     */
    @TargetApi(android.os.Build.VERSION_CODES.N)
    public static DateFormat getSkeletonDateFormat(String skeleton, Locale locale) {
        DateFormat dateFormat = DateFormat.getInstanceForSkeleton(skeleton, locale);
        // UTC is used so that formatting the UTC-midnight values from startOfDay shows the
        // intended day in every device time zone.
        dateFormat.setTimeZone(android.icu.util.TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static ColorStateList getColorStateFromAttr(Context context, TintTypedArray a, int index) {
        if (a.hasValue(index)) {
            // A value that refers to a resource is loaded through AppCompatResources, which also
            // inflates color-state-list XML.
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                // Try loading the referenced resource first.
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        // Used when the attribute is an inline color, has no resource id, or the resource lookup
        // gave null.
        return a.getColorStateList(index);
    }

    public static java.text.DateFormat getDateFormat(Locale locale) {
        // FULL style spells out the whole date for the locale, and it is formatted in UTC like the
        // other date helpers here.
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL, locale);
        dateFormat.setTimeZone(getUtcTimeZone());
        return dateFormat;
    }

    /**
     * Returns a content URI for {@code file} under the best matching root of the app's FileProvider,
     * throwing if no configured root contains it.
     */
    public static Uri getFileUri(Context context, File file) {
        FileProvider.SimplePathStrategy strategy = FileProvider.getPathStrategy(context, "share.apk.extractor.FileProvider");

        final String canonicalPath;
        try {
            // The canonical path resolves symlinks and ".." parts, so the prefix test below
            // compares real locations.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : strategy.roots.entrySet()) {
            final String rootPath = root.getValue().getPath();
            // The longest matching root wins. With roots "/data/x" and "/data/x/files", the file
            // "/data/x/files/a.apk" is matched to the second root.
            if (canonicalPath.startsWith(rootPath) && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }

        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
        }

        final String root = best.getValue().getPath();
        // The root and the separator after it are cut off. Root "/storage/emulated/0" (19 chars)
        // with file "/storage/emulated/0/Download/a.apk" gives substring(20) = "Download/a.apk".
        final String path = canonicalPath.substring(root.endsWith("/") ? root.length() : root.length() + 1);
        // The root's name is encoded fully, and the relative path keeps its '/' separators, giving
        // paths like "name/Download/a.apk" under the provider authority.
        String encodedPath = Uri.encode(best.getKey()) + '/' + Uri.encode(path, "/");

        return new Uri.Builder().scheme("content")
                .authority(strategy.authority)
                .encodedPath(encodedPath)
                .build();
    }

    public static void setShapeElevation(View v, float elevation) {
        Drawable background = v.getBackground();
        // Backgrounds of any other type are left untouched.
        if (background instanceof c.b.b.b.v.i) {
            c.b.b.b.v.i shapeDrawable = (c.b.b.b.v.i) background;
            c.b.b.b.v.i.a_2 state = shapeDrawable.b_4;
            // m() is only called when the stored value actually changes, so repeated calls with
            // the same elevation do nothing.
            if (state.o != elevation) {
                state.o = elevation;
                shapeDrawable.m();
            }
        }
    }

    public static void updateParentOffset(View view, c.b.b.b.v.i shapeDrawable) {
        c.b.b.b.m.a_2 overlayProvider = shapeDrawable.b_4.b;
        // Nothing is computed unless field b of b_4 exists and its flag a is set.
        if (overlayProvider == null || !overlayProvider.a) {
            return;
        }

        // Sum the elevations of all parent views.
        float parentOffset = 0;
        // The walk stops at the first parent that is not a View, which is the window root. Parents
        // with elevations 2, 4 and 0 give an offset of 6.
        for (ViewParent ancestor = view.getParent(); ancestor instanceof View; ancestor = ancestor.getParent()) {
            parentOffset += ViewCompat.getElevation((View) ancestor);
        }
        // The offset is stored in b_4.n, and m() runs only when the offset changed.
        if (shapeDrawable.b_4.n != parentOffset) {
            shapeDrawable.b_4.n = parentOffset;
            shapeDrawable.m();
        }
    }

    /**
     * Returns all pinyin readings of the character in the given format, or null if it has none
     */
    public static String[] getPinyinForChar(char unicodeChar, HanyuPinyinOutputFormat format) throws BadHanyuPinyinOutputFormatCombination {

        // Readings come back with a trailing tone digit, such as "zhong1", or null for characters
        // that have none. The array is rewritten in place and returned.
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(unicodeChar);

        if (pinyins != null) {
            for (int i = 0; i < pinyins.length; i++) {
                String pinyin = pinyins[i];

                // The format is only checked inside the loop, so a character with no readings
                // returns null even for a rejected format.
                if (HanyuPinyinToneType.WITH_TONE_MARK == format.getToneType() && (
                        HanyuPinyinVCharType.WITH_V == format.getVCharType()
                                || HanyuPinyinVCharType.WITH_U_AND_COLON == format.getVCharType())) {
                    throw new BadHanyuPinyinOutputFormatCombination(
                            "tone marks cannot be added to v or u:");
                }

                // Every caller in this class sets the tone type WITHOUT_TONE, so their readings come
                // back with the tone digits 1 to 5 removed.
                if (HanyuPinyinToneType.WITHOUT_TONE == format.getToneType()) {
                    pinyin = pinyin.replaceAll("[1-5]", "");
                } else if (HanyuPinyinToneType.WITH_TONE_MARK == format.getToneType()) {
                    // From here on, "u:" has already become 'v' and the reading is lower case, so
                    // only plain letters and at most one digit remain.
                    pinyin = pinyin.replaceAll("u:", "v").toLowerCase();

                    // Readings that still do not fit letters plus an optional tone digit keep
                    // their current form.
                    if (pinyin.matches("[a-z]*[1-5]?")) {
                        if (pinyin.matches("[a-z]*[1-5]")) {
                            // The last character is a digit from 1 to 5, so tune is in that range.
                            int tune = Character.getNumericValue(pinyin.charAt(pinyin.length() - 1));

                            // Find the vowel that carries the tone mark
                            int idx;
                            char c = '$';
                            // The marked vowel is chosen in order: any 'a', else any 'e', else the
                            // 'o' of "ou", else the last of a, e, i, o, u, v. In "gui4" the scan
                            // from the end stops at 'i', so idx is 2.
                            if (-1 != (idx = pinyin.indexOf('a'))) {
                                c = 'a';
                            } else if (-1 != (idx = pinyin.indexOf('e'))) {
                                c = 'e';
                            } else if (-1 != (idx = pinyin.indexOf("ou"))) {
                                c = 'o';
                            } else {
                                for (int j = pinyin.length() - 1; j >= 0; j--) {
                                    if (String.valueOf(pinyin.charAt(j)).matches("[aeiouv]")) {
                                        idx = j;
                                        c = pinyin.charAt(j);
                                        break;
                                    }
                                }
                            }

                            // '$' means no vowel was found. The reading then keeps its tone digit
                            // unchanged.
                            if ('$' != c && -1 != idx) {
                                String charTable = "\u0101\u00e1\u0103\u00e0a\u0113\u00e9\u0115\u00e8e\u012b\u00ed\u012d\u00eci\u014d\u00f3\u014f\u00f2o\u016b\u00fa\u016d\u00f9u\u01d6\u01d8\u01da\u01dc\u00fc";
                                // The table holds five characters per vowel, in "aeiouv" order,
                                // picked by tone. For 'o' with tone 3 the index is 3*5 + (3-1) =
                                // 17.
                                char withTune = charTable.charAt("aeiouv".indexOf(c) * 5 + (tune - 1));
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(pinyin.substring(0, idx).replaceAll("v", "\u00fc")).append(withTune);
                                // The rest after the marked vowel stops before the tone digit. In
                                // "hao3", with idx 1, the prefix is "h", the marked 'a' follows,
                                // and the rest is "o".
                                pinyin = buffer.append(pinyin.substring(idx + 1, pinyin.length() - 1).replaceAll("v", "\u00fc")).toString();
                            }
                        } else {
                            // A reading with no tone digit gets no mark; only its 'v' is turned
                            // into the umlaut form.
                            pinyin = pinyin.replaceAll("v", "\u00fc");
                        }
                    }
                }

                // The v-char rule is applied after any tone handling. WITH_U_AND_COLON matches
                // neither branch, so "u:" is kept.
                if (HanyuPinyinVCharType.WITH_V == format.getVCharType()) {
                    pinyin = pinyin.replaceAll("u:", "v");
                } else if (HanyuPinyinVCharType.WITH_U_UNICODE == format.getVCharType()) {
                    pinyin = pinyin.replaceAll("u:", "\u00fc");
                }

                // Upper-casing comes last, so it applies to marked vowels as well.
                if (HanyuPinyinCaseType.UPPERCASE == format.getCaseType()) {
                    pinyin = pinyin.toUpperCase();
                }

                pinyins[i] = pinyin;
            }
        }

        return pinyins;
    }

    public static float lerp(float start, float end, float amount) {
        // amount 0 gives start and 1 gives end. It is not clamped, so lerp(10, 20, 0.25) = 12.5
        // and amounts above 1 go past end.
        return (1 - amount) * start + amount * end;
    }

    /**
     * Returns the distance between ([x], [y]) and ([x2], [y2]).
     */
    public static float distance(float x, float y, float x2, float y2) {
        return (float) Math.hypot(x2 - x, y2 - y);
    }

    /**
     * Returns the dimension value in pixels corresponding to the given dimension value in dpi.
     */
    public static float dpToPx(Context context, int dp) {
        // The dp value is multiplied by the display density, so 8dp at density 2 gives 16px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the data of the theme attribute, throwing if the theme does not set it
     */
    public static int resolveThemeAttr(Context context, int attrRes, String errorMessageComponent) {
        // The lookup follows references, so data holds the final value, for example a color or a
        // resource id.
        TypedValue typedValue = resolveTypedValue(context, attrRes);
        if (typedValue != null) {
            return typedValue.data;
        }
        // The message names the calling component and the attribute's resource name, which makes
        // theme setup errors easy to spot.
        throw new IllegalArgumentException(String.format(
                "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update "
                        + "your theme to inherit from Theme.MaterialComponents (or a descendant).",
                errorMessageComponent, context.getResources().getResourceName(attrRes)));
    }

    /**
     * Returns the time in milliseconds of the start of day (midnight, UTC) of the day containing
     * {@code timeInMillis}.
     */
    public static long startOfDayMillis(long timeInMillis) {
        // The instant is read in UTC and cut to midnight, so 129600000 ms (a day and a half after
        // the epoch) gives 86400000.
        Calendar day = getEmptyUtcCalendar();
        day.setTimeInMillis(timeInMillis);
        return startOfDay(day).getTimeInMillis();
    }

    /**
     * Recursively calculate file size
     *
     * @param file file for calculation
     * @return file size
     */
    public static long getFileSize(File file) {

        // A null or missing file counts as size 0.
        if (file == null)
            return 0;

        try {
            if (!file.exists()) {
                return 0;
            }
            long size = 0;

            if (!file.isDirectory()) {
                size += file.length();
            } else {
                // listFiles returns null when the directory cannot be listed, and that directory
                // then counts as 0, the same as an empty one.
                File[] fl = file.listFiles();
                if (fl == null || fl.length == 0) {
                    return 0;
                }
                for (File f : fl) {
                    // Each recursive call catches its own exceptions, so a failure in one subtree
                    // only drops that subtree's size from the total.
                    size += getFileSize(f);
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static ColorStateList getColorStateFromArray(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            // Same lookup order as getColorStateFromAttr, but reading from a plain TypedArray.
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                // Try loading the referenced resource first.
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getColorStateList(index);
    }

    public static PorterDuff.Mode toPorterDuffMode(int mode, PorterDuff.Mode defaultMode) {
        // Only the six listed codes map to a mode. Any other value, including 0 and negatives,
        // returns defaultMode unchanged.
        switch (mode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;

            case 5:
                return PorterDuff.Mode.SRC_IN;

            case 9:
                return PorterDuff.Mode.SRC_ATOP;

            case 14:
                return PorterDuff.Mode.MULTIPLY;

            case 15:
                return PorterDuff.Mode.SCREEN;

            case 16:
                return PorterDuff.Mode.ADD;

            default:
                return defaultMode;
        }
    }

    /**
     * Returns a {@link PorterDuffColorFilter} that applies the given tint color to a drawable.
     */
    public static PorterDuffColorFilter createTintFilter(
            Drawable drawable,
            @Nullable ColorStateList tint,
            @Nullable PorterDuff.Mode mode) {
        // A null result lets the caller clear a previously applied filter.
        if (tint == null || mode == null) {
            return null;
        }

        // The color matching the drawable's current state is used, and Color.TRANSPARENT is used
        // when no state matches.
        final int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, mode);
    }

    public static SpannableStringBuilder highlightText(String text, String key, int color) {

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        // A null or empty key returns the text with no span.
        if (key == null || "".equals(key)) return spannable;

        int startCharacter = -1, endCharacter = -1;
        // A plain match ignoring case is tried first. In "Photo Editor" the key "edit" colors
        // characters 6 to 10.
        int preIdx = text.toLowerCase().indexOf(key.toLowerCase());

        // if contains
        if (preIdx >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), preIdx, key.length() + preIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            key = key.toLowerCase();

            ArrayList<String> pinyinMatches = new ArrayList<>();

            StringBuilder pinyinTones = new StringBuilder();
            StringBuilder pinyinPlain = new StringBuilder();

            char[] textArray = text.toCharArray();

            // Three views of the text are built together: full pinyin, first letters, and one
            // lower-case entry per character. This keeps pinyinMatches indexes equal to text
            // indexes.
            for (int i = 0; i < textArray.length; i++) {

                // Only characters from 4E00 to 9FBB are converted to pinyin. Everything else is
                // lower-cased and kept.
                if (textArray[i] >= 0x4E00 && textArray[i] <= 0x09FBB) {
                    pinyinTones.append(CommonUtils.toPinyinTones(String.valueOf(textArray[i])).toLowerCase());
                    pinyinPlain.append(CommonUtils.toPinyinPlain(String.valueOf(textArray[i])).toLowerCase());

                    pinyinMatches.add(CommonUtils.toPinyinTones(String.valueOf(textArray[i])).toLowerCase());

                } else {
                    pinyinTones.append(String.valueOf(textArray[i]).toLowerCase());
                    pinyinPlain.append(String.valueOf(textArray[i]).toLowerCase());

                    pinyinMatches.add(String.valueOf(textArray[i]).toLowerCase());
                }
            }

            // match the first letters of the pinyin first
            int plainIdx = pinyinPlain.indexOf(key);
            if (plainIdx >= 0) {
                startCharacter = plainIdx;
                endCharacter = key.length() + plainIdx;
            } else {
                // match the key against the pinyin of consecutive characters
                plainIdx = 0;

                boolean isMatched = false;
                int matches = 0;
                int firstMatch = -1;

                // clone holds the part of the key not yet matched. The loop moves plainIdx forward
                // using continue and leaves at the single break, after one result is decided.
                String clone = key;
                while (true) {
                    int singleEnd;
                    boolean found;
                    // The walk ends when entries run out or when only whitespace is left of the
                    // key.
                    if (plainIdx < pinyinMatches.size() && clone.trim().length() != 0) {
                        String s = pinyinMatches.get(plainIdx);

                        // a single entry contains the whole key
                        if (s.contains(key) && !isMatched) {
                            singleEnd = plainIdx + 1;
                            found = true;
                        } else {
                            int searchIdx = clone.indexOf(s);

                            // consume the pinyin of a chinese character from the key
                            if (searchIdx >= 0 && textArray[plainIdx] >= 0x4E00 && textArray[plainIdx] <= 0x09FBB) {

                                if (firstMatch == -1) firstMatch = plainIdx;

                                clone = clone.substring(s.length() + searchIdx);
                                matches++;
                                isMatched = true;
                                plainIdx++;
                                continue;
                            }

                            int restIdx = s.indexOf(clone);
                            // Until the first match, entries that do not fit are skipped, so the
                            // match may begin anywhere in the text.
                            if (!isMatched) {
                                plainIdx++;
                                continue;
                            }

                            // After a match, the first entry that does not consume ends the
                            // search. If the rest of the key appears inside it, as with "g" in
                            // "guo", that character is added to the span; otherwise nothing is
                            // colored.
                            if (restIdx >= 0) matches++;
                            found = restIdx >= 0;
                            plainIdx = firstMatch;
                            singleEnd = -1;
                        }
                    } else {
                        // The whole key was consumed or the text ended. If nothing ever matched,
                        // firstMatch is -1 and the check below adds no span.
                        plainIdx = firstMatch;
                        singleEnd = -1;
                        found = true;
                    }

                    if (found) {
                        startCharacter = plainIdx;
                        // The span runs from the first matched character over each counted one, so
                        // "zhongguo" matched at index 0 gives 0 to 2. singleEnd is only used when
                        // no character was counted.
                        endCharacter = matches > 0 ? matches + plainIdx : singleEnd;
                    }
                    break;
                }
            }

            if (startCharacter >= 0 && endCharacter >= 0)
                spannable.setSpan(new ForegroundColorSpan(color), startCharacter, endCharacter, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Walks down the given path from root, creating folders as needed
     */
    public static DocumentFile navigateOrCreateFolder(DocumentFile root, String path) throws Exception {
        // A null path means "stay at root", so root itself is returned.
        if (path == null) return root;

        DocumentFile nextDocument = root;

        // Each segment is resolved in turn, so "a/b" finds or creates "a" and then "b" inside it.
        // split drops trailing empty segments, so "a/b/" behaves like "a/b".
        String[] paths = path.split("/");

        for (int i = 0; i < paths.length; i++) {
            DocumentFile subFile = nextDocument.findFile(paths[i]);

            if (subFile == null) {
                // Create subdirectory if needed
                nextDocument = nextDocument.createDirectory(paths[i]);
            } else {
                nextDocument = subFile;
            }

            // Throw if unable to access
            if (nextDocument == null) {
                throw new Exception("Can not create folder " + paths[i]);
            }
        }

        return nextDocument;
    }

    /**
     * Returns obj, throwing a NullPointerException with the given message if it is null
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) throw new NullPointerException(message);
        return obj;
    }

    /**
     * Returns the _data column of the given content URI, or null if it cannot be read
     */
    public static String getDataPath(Context context, Uri uri) {
        // Reads the file-system path column that MediaStore keeps for content entries.
        return queryColumn(context, uri, MediaStore.Files.FileColumns.DATA);
    }

    public static String queryColumn(Context context, Uri uri, String column) {
        String path;
        // try-with-resources closes the cursor on every exit, including the early null return.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor == null) return null;
            // Only the first row is read, and an empty result gives null. If the column is absent,
            // getColumnIndex returns -1, getString throws, and the catch turns that into null.
            path = (cursor.moveToFirst()) ? cursor.getString(cursor.getColumnIndex(column)) : null;
        } catch (Exception e) {
            path = null;
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns the directory name for display in file picker
     */
    public static String getDisplayPath(Context context, DocumentFile file) {

        String path = file.getUri().getPath();

        if (path == null) return "";

        String displayPath;
        // The text after the last ':' of the URI path is kept, so a tree path ending in
        // "primary:Download/Apks" shows as the storage label followed by "/Download/Apks". With no
        // ':', end is 0 and the whole path is used.
        int end = path.lastIndexOf(":") + 1;

        if (end <= path.length())
            displayPath = context.getResources().getString(R.string.external_storage) + "/" + path.substring(end);
        else
            displayPath = "";

        return displayPath;
    }

    public static String getAppLabel(Context context, String packageName) {

        // Stays "" when the package is not installed, which is ignored silently, or when any other
        // lookup error is printed.
        String appLabel = "";

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            appLabel = String.valueOf(pm.getApplicationLabel(ai));

        } catch (PackageManager.NameNotFoundException nnfe) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appLabel;
    }

    /**
     * Returns the hex digest of the package's first signature using the given algorithm
     */
    public static String getSignatureHash(PackageInfo packageInfo, String algorithm) {
        String signature = "";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // Only the first signature is hashed. If packageInfo was loaded without signatures,
            // the NullPointerException is caught and "" is returned.
            md.update(packageInfo.signatures[0].toByteArray());
            signature = bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * Returns the hex digest of the stream using the given algorithm, closing the stream
     */
    public static String getDigest(InputStream inputStream, String algorithm) {
        String digest = "";
        try {
            // An unknown algorithm name throws here, before the stream is touched, and the result
            // is "".
            MessageDigest md = MessageDigest.getInstance(algorithm);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }

            // The stream is closed only after it has been read to the end.
            inputStream.close();

            digest = bytesToHex(md.digest());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // & 0xFF turns the signed byte into 0 to 255, so byte -1 becomes "ff" and 10 becomes
            // "a", which is then padded to "0a". Output is lower case and two characters per byte.
            String hex = Integer.toString(bytes[i] & 0xFF, 16);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            ret.append(hex);
        }
        return ret.toString();
    }

    /**
     * Returns a {@link Calendar} set to UTC with a time value representing the start of day (midnight) equivalent
     * to the time contained in {@code calendar} (i.e. if the time in {@code calendar} corresponds to Dec 25, 1978,
     * 3:20 PM (UTC), the Calendar returned will have a time corresponding to Dec 25, 1978, 00:00 AM (UTC)).
     */
    public static Calendar startOfDay(Calendar calendar) {
        Calendar utc = newUtcCalendar(calendar);
        Calendar day = getEmptyUtcCalendar();
        // Setting only the date on a cleared calendar leaves hour, minute, second and millisecond
        // at zero, which gives UTC midnight.
        day.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    public static CRC32 computeCrc32(InputStream inputStream) throws IOException {
        final CRC32 crc32 = new CRC32();

        byte[] buffer = new byte[1024];
        int length;

        // The stream is read to its end in 1 KB blocks. Read errors go to the caller instead of
        // being caught.
        while ((length = inputStream.read(buffer)) != -1) {
            crc32.update(buffer, 0, length);
        }

        inputStream.close();

        // The caller reads the checksum through getValue on the returned object.
        return crc32;
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null. The exception is caught and the
            // keyboard stays as it is.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastAsync(final Context context, final String text, final int time) {

        // Returns at once; the toast runnable later runs on the thread of UiHandler.handler's
        // looper, so this can be called from any thread.
        UiHandler.handler.post(new ShowToastRunnable(context, text, time));
    }

    public static void checkState(boolean expression, String msg) {
        if (!expression) throw new IllegalStateException(msg);
    }

    public static boolean getThemeBoolean(Context context, int attrResId, boolean defaultValue) {
        TypedValue v = resolveTypedValue(context, attrResId);
        boolean out;
        // Only boolean-typed values count. An attribute holding an int or a reference gives
        // defaultValue.
        if (v != null && v.type == TypedValue.TYPE_INT_BOOLEAN) {
            out = (v.data != 0);
        } else {
            out = defaultValue;
        }
        return out;
    }

    public static TypedValue resolveTypedValue(Context context, int attrResId) {
        TypedValue out = new TypedValue();
        // resolveRefs true follows references to their final value. null means the theme does not
        // define the attribute.
        return context.getTheme().resolveAttribute(attrResId, out, true) ? out : null;
    }

    public static int[] getPopupLocation(View anchorView, View popupView) {
        int[] positions = new int[2];
        int[] anchorViewLocation = new int[2];

        anchorView.getLocationOnScreen(anchorViewLocation);

        int anchorViewHeight = anchorView.getHeight();

        int[] screenSize = new int[2];
        int[] popupActualSize = {0, 0};

        screenSize[1] = anchorView.getContext().getResources().getDisplayMetrics().heightPixels;
        screenSize[0] = anchorView.getResources().getDisplayMetrics().widthPixels;

        // Measuring with UNSPECIFIED in both directions gives the popup's natural size before it
        // is shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupActualSize[1] = popupView.getMeasuredHeight();
        popupActualSize[0] = popupView.getMeasuredWidth();

        // The popup is flipped above the anchor when the space below it is smaller than the popup.
        // With screen height 2000, anchor top 1700, height 100 and popup height 300, only 200 is
        // free, so y becomes 1400.
        boolean isFlipping = screenSize[1] - anchorViewLocation[1] - anchorViewHeight < popupActualSize[1];
        // when flipping, anchor it above anchor bar
        if (isFlipping) {
            // x is always the anchor's left edge and is never clamped to the screen width.
            positions[0] = anchorViewLocation[0];
            positions[1] = anchorViewLocation[1] - popupActualSize[1];
        } else {
            // when not flipping, anchor below anchor bar
            positions[0] = anchorViewLocation[0];
            positions[1] = anchorViewLocation[1] + anchorViewHeight;
        }
        return positions;
    }

    /**
     * Returns subject, issuer, serial number, not-before and not-after date of the first certificate
     * that signs AndroidManifest.xml in the given apk; values that cannot be read are empty
     */
    public static String[] getCertificateInfo(String apkPath) {

        // Slots are, in order: subject, issuer, serial number, not-before and not-after. Each
        // stays "" if it cannot be filled.
        String[] result = new String[]{"", "", "", "", ""};
        // Closing the jar file also closes the entry stream read below
        try (JarFile jarFile = new JarFile(apkPath)) {
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            if (jarEntry != null) {
                // The entry has to be read fully before its certificates are available
                byte[] readBuffer = new byte[8192];
                BufferedInputStream bis = new BufferedInputStream(jarFile.getInputStream(jarEntry));
                while ((bis.read(readBuffer, 0, readBuffer.length)) != -1) {
                }

                Certificate[] certs = jarEntry.getCertificates();
                if (certs != null && certs.length > 0) {
                    // Only the first certificate of the first signer chain is reported.
                    X509Certificate x509Certificate = (X509Certificate) certs[0];

                    result[1] = x509Certificate.getIssuerDN().toString();
                    result[0] = x509Certificate.getSubjectDN().toString();
                    result[2] = x509Certificate.getSerialNumber().toString();
                    result[3] = x509Certificate.getNotBefore().toString();
                    result[4] = x509Certificate.getNotAfter().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static long getAvailableBytes(final String path) {

        long availableBytes = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize;

            long availableBlocks;
            // Before API 18 only the int-returning getters exist, and the long versions are used
            // from then on. The product is kept in a long so large volumes do not overflow.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            } else {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            }

            // Any failure, such as a path StatFs cannot open, leaves the result at 0.
            availableBytes = blockSize * availableBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableBytes;
    }

    public static Drawable getDrawableFromArray(Context context, TypedArray a, int index) {
        // Same lookup order as the color helpers: a referenced resource through AppCompatResources
        // first, then the array's own value.
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getDrawable(index);
    }

    public static String getExternalStoragePath() {
        try {
            // Falls back to "" when the lookup throws.
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Calendar newUtcCalendar(Calendar source) {
        Calendar utc = Calendar.getInstance(getUtcTimeZone());
        // A null source gives a cleared calendar with no fields set, which is the epoch in UTC.
        // getEmptyUtcCalendar relies on this.
        if (source == null) {
            utc.clear();
        } else {
            // Otherwise the same instant is copied, so the fields read afterwards are in UTC, not
            // in the source's zone.
            utc.setTimeInMillis(source.getTimeInMillis());
        }
        return utc;
    }

    public static List<String> getStoragePaths(Context context) {

        ArrayList<String> availableSystemStorages = new ArrayList<>();

        try {
            // Before API 21 the roots come from the output of the mount command. From API 21 they
            // come from the app's per-volume external directories.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                String externalPath = getExternalStoragePath().toLowerCase(Locale.getDefault()).trim();
                try {
                    availableSystemStorages.add(externalPath);
                } catch (Exception ignored) {
                }

                // Collect the paths of mounted storage file systems
                Process process = Runtime.getRuntime().exec("mount");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    // Only lines mentioning one of these file system types are used.
                    if (line.contains("fat") || line.contains("fuse") || line.contains("ntfs")
                            || line.contains("sdcardfs") || line.contains("fuseblk")) {
                        String[] tokens = line.split(" ");

                        // Every token containing '/' is added, lower-cased and without duplicates.
                        // A line like "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0" adds both
                        // the device and the mount point.
                        for (String token : tokens) {
                            String storagePath = token.trim().toLowerCase();
                            if ((storagePath.contains(File.separator) || storagePath.contains("/"))
                                    && !availableSystemStorages.contains(storagePath)) {
                                availableSystemStorages.add(storagePath);
                            }
                        }
                    }
                }
                bufferedReader.close();
                process.destroy();
                return availableSystemStorages;
            }

            // Each returned directory ends in Android/data/<package>/files for its volume.
            File listFile[] = context.getExternalFilesDirs(null);

            if (listFile == null) return availableSystemStorages;

            for (File f : listFile) {
                String filePath = f.getAbsolutePath().toLowerCase();
                // The part before "/android/data" is the volume root, so
                // "/storage/emulated/0/Android/data/p/files" gives "/storage/emulated/0". A null
                // entry for an unavailable volume throws, and the catch returns the roots gathered
                // so far.
                availableSystemStorages.add(filePath.substring(0, filePath.indexOf("/android/data")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableSystemStorages;
    }

    /**
     * Returns the string with the sequences ?N, ?P, ?V, ?C, ?Y, ?M, ?D, ?H, ?I, ?S and ?A removed
     * */
    public static String removeUnknownChars(String filename) {
            // Matching is case-sensitive, so "?n" is kept. "App?V.apk" becomes "App.apk".
            return filename.replace("?N", "")
                    .replace("?P", "")
                    .replace("?V", "")
                    .replace("?C", "")
                    .replace("?Y", "")
                    .replace("?M", "")
                    .replace("?D", "")
                    .replace("?H", "")
                    .replace("?I", "")
                    .replace("?S", "")
                    .replace("?A", "");
    }

    public static java.util.TimeZone getUtcTimeZone() {
        return java.util.TimeZone.getTimeZone("UTC");
    }

    /**
     * Returns whether there is an active WiFi connection
     */
    public static boolean isWifiConnected(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // An IP address of 0 means no address has been assigned, which counts as not
            // connected.
            return wifiInfo != null && wifiInfo.getIpAddress() != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getFileExtension(String path) {
        try {
            // With no '.', lastIndexOf gives -1 and the whole string is returned. "a.tar.gz" gives
            // "gz". A null path is caught and gives "".
            return path.substring(path.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Calendar getTodayStart() {
        // The date is taken in UTC, so just after local midnight in a zone ahead of UTC this
        // returns the start of the previous local day.
        return startOfDay(Calendar.getInstance());
    }

    /**
     * Asks the media scanner service to rescan the external volume
     */
    public static void scanMediaStorage(Context context) {
        try {
            Bundle args = new Bundle();
            // The "volume" extra tells the service which volume to scan.
            args.putString("volume", "external");
            Intent intent = new Intent();
            intent.putExtras(args);

            // The service is addressed by explicit package and class name. If the system refuses
            // to start it, the exception is printed and nothing else happens.
            intent.setComponent(new ComponentName(
                    "com.android.providers.media",
                    "com.android.providers.media.MediaScannerService"));

            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes '.' and everything after from a filename
     */
    public static String removeExtension(String fileName) {
        try {
            int extensionIdx = fileName.lastIndexOf(".");
            // A name with no '.' is returned unchanged. Otherwise only the last extension is
            // removed: "archive.tar.gz" gives "archive.tar" and ".hidden" gives "".
            if (extensionIdx == -1) return fileName;
            return fileName.substring(0, extensionIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Calendar getEmptyUtcCalendar() {
        // Returns the epoch in UTC with all fields cleared, ready for set(year, month, day).
        return newUtcCalendar(null);
    }

    /**
     * Returns true if a filename contains none of the characters ? \ / : * " < > |
     */
    public static boolean isValidFileName(String fileName) {
        try {
            // A null name throws here; the catch prints it and the method falls through to return
            // true.
            return !fileName.contains("?") && !fileName.contains("\\") &&
                    !fileName.contains("/") && !fileName.contains(":") &&
                    !fileName.contains("*") && !fileName.contains("\"") &&
                    !fileName.contains("<") && !fileName.contains(">") &&
                    !fileName.contains("|");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static String sanitizeFileName(String fileName) {
        // Removes exactly the characters isValidFileName rejects, so the result always passes that
        // check: "a:b?.apk" becomes "ab.apk".
        return fileName.replace("?", "")
                .replace("\\", "")
                .replace("/", "")
                .replace(":", "")
                .replace("*", "")
                .replace("\"", "")
                .replace("<", "")
                .replace(">", "")
                .replace("|", "");
    }
}
