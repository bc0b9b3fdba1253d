// Stand-in for PowerMenu (com.github.skydoves:powermenu): the served 2.1.9 keeps PowerMenuItem.isSelected
// protected, and 2.2.4 needs androidx and material, which do not build beside the support library.
package com.skydoves.powermenu;

public interface OnMenuItemClickListener<T> {
    void onItemClick(int position, T item);
}
