/*
 * Host contract: open a chosen storage and register a back handler.
 */
package com.cymezo.ms.protection;

interface IFileScannerListener {
    void storageItemClicked(StorageInfo storage);

    void setBackPressedCallBack(IBackPressedCallback backPressedCallback);
}
