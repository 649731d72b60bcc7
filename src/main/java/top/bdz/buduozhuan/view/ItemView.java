/*
 * Contract for items that change their appearance when they gain or lose focus.
 */
package top.bdz.buduozhuan.view;

public interface ItemView {
    void setFocus(boolean isFocus);
}
