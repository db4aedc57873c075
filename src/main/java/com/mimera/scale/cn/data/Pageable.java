/*
 * Paging details reported inside a page response: page index, size and sort.
 */
package com.mimera.scale.cn.data;

import java.io.Serializable;

public class Pageable implements Serializable {
    public int pageNumber;
    public int pageSize;
    public Sort sort;
    public boolean paged;
    public boolean unpaged;
}
