/*
 * Reports which breadcrumb was tapped, by its position in the list.
 */
package com.cymezo.ms.protection;

public interface INavPressedCallBack {
    void onPress(int position);
}
