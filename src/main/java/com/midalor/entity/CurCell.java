package com.midalor.entity;

/**
 * The fields are package-private and have no accessors, so only code in com.midalor.entity can
 * read or set them.
 */
public class CurCell {
    int row;
    int col;
    long content;
}
