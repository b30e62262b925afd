/*
 * Keeps two parallel lists that grow together on each add, so index i in the names matches index i
 * in the values. Lookup and the text form both depend on that pairing.
 */
package com.king.adprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered name/value pairs handed to native code with ad provider states and events.
 */
public class AdProviderNameValuePairs {
    private final List<String> mNames = new ArrayList<String>();
    private final List<Object> mValues = new ArrayList<Object>();

    public void add(String name, String value) {
        mNames.add(name);
        mValues.add(value);
    }

    public void add(String name, float value) {
        mNames.add(name);
        mValues.add(value);
    }

    /**
     * The first pair with this name is found, so if a name was added twice the earlier value wins.
     * A missing name gives defaultValue.
     */
    public Object getValue(String name, Object defaultValue) {
        int index = mNames.indexOf(name);
        return index < 0 ? defaultValue : mValues.get(index);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mNames.size(); i++) {
            builder.append(i == 0 ? "" : ", ").append(mNames.get(i)).append('=').append(mValues.get(i));
        }
        return builder.toString();
    }
}
