package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Sizes found in an APK archive: entries under android/data, under android/obb and top-level apks.
 */
public class ApkSizeInfo
{
    public final String name;
    public final List<String> entries = new ArrayList<>();
    public long dataSize = 0;
    public long obbSize = 0;
    public long apkSize = 0;

    public ApkSizeInfo(String name)
    {
        this.name = name;
    }
}
