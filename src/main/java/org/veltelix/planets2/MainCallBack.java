/*
 * Callbacks MainActivity implements for swapping the shown screen and closing its dialogs.
 */
package org.veltelix.planets2;

public interface MainCallBack {
    void replaceFragment(String screenId, int section);

    void dialogVersionFinished();

    void dialogErrorFinished();
}
