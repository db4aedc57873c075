package com.mimera.scale.cn.data;

import java.io.Serializable;

/**
 * Metadata of an uploaded image as the server returns it.
 */
public class ImageInfo implements Serializable {
    public int width;		// 이미지 가로장도
    public int height;		// 이미지 세로길이
    public String filename;		// 원본 파일명
    public long id;			// 이미지 아이디
    public int size;		// 파일 크기
    public String url;		// url
}
