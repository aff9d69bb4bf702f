/*
 * Groups three component objects, built fresh by the default constructor, into a fixed collection
 * returned by c(); q() and s() return constant strings, and e() does nothing and returns null.
 */
package com.crashlytics.android;

import com.crashlytics.android.e.l;

import d.a.a.a.i;
import d.a.a.a.j;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class a_2 extends i<Void> implements j {

    public final Collection<? extends i> h;

    public a_2() {
        this(new com.crashlytics.android.c.b_2(), new com.crashlytics.android.d.a_2(), new l());
    }

    a_2(com.crashlytics.android.c.b_2 core, com.crashlytics.android.d.a_2 answers, l events) {
        // The collection is unmodifiable and keeps the order core, answers, events.
        this.h = Collections.unmodifiableCollection(Arrays.asList(
                new i[]{core, answers, events}
        ));
    }

    @Override
    protected Void e() {
        return null;
    }

    @Override
    public Collection<? extends i> c() {
        return this.h;
    }

    @Override
    public String q() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String s() {
        return "2.10.1.34";
    }
}
