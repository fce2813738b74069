/*
 * Abstract base for items that can be cloned, compared, filled from a JSON object and copied from
 * another item.
 */
package com.evlanix.valtevo.interfaces;

import org.json.JSONObject;

public abstract class ArchiveItemBase<T> implements Cloneable, Comparable<T>
{
    @Override
    public abstract T clone() throws CloneNotSupportedException;

    public abstract void initValueByJSONObject(JSONObject jsonObject);
    
    public abstract void set(final T target);
}
