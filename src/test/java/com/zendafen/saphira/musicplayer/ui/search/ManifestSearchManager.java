/*
 * A Robolectric shadow for SearchManager whose getSearchableInfo builds a real SearchableInfo from
 * the activity's manifest, so a SearchView gets its search configuration in tests. It reads the
 * activity's meta-data, opens the XML resource named under "android.app.searchable", and hands the
 * parser to SearchableInfo's static getActivityMetaData through reflection.
 */
package com.zendafen.saphira.musicplayer.ui.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * The platform's part of search: SearchManager reads an activity's searchable from its manifest
 * meta-data "android.app.searchable" (Robolectric's own shadow answers null).
 */
@Implements(SearchManager.class)
public class ManifestSearchManager {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // No meta-data, or no resource under the key (getInt answers 0 when the key is
            // absent), means the activity declares no searchable, so null is returned.
            if (info.metaData == null || info.metaData.getInt("android.app.searchable") == 0) {
                return null;
            }
            XmlPullParser xml = context.getResources().getXml(info.metaData.getInt("android.app.searchable"));
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(XmlPullParser.class, xml),
                    ClassParameter.from(ComponentName.class, componentName));
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the package manager cannot find also gets null rather than an exception.
            return null;
        }
    }
}
