/*
 * Sort-state flags reported with a page: sorted, unsorted and empty.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;

public class Sort implements Serializable {
    public boolean sorted;
    public boolean unsorted;
    public boolean empty;
}
