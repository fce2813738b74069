/*
 * Callback reporting that an item changed, along with whether it was added, removed, modified,
 * deleted or unchanged.
 */
package com.evlanix.valtevo.interfaces;

public interface ArchiveItemDataChangedListener
{
    public enum ArchiveItemDataChangedType
    {
        Added,
        Removed,
        Modified,
        Deleted,
        NotChanged,
    }
    
    public void onArchiveItemDataChanged(final Object archiveItem, final ArchiveItemDataChangedType changedType);
}
