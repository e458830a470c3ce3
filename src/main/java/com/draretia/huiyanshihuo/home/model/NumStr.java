package com.draretia.huiyanshihuo.home.model;

/**
 * An uploaded picture's address with the place of its file in the batch, so that the addresses,
 * which come back in any order, can be sorted into the order the files were picked.
 */
public class NumStr implements Comparable<NumStr> {

    /**
     * The file's place in the batch, which is the only key compareTo sorts by.
     */
    private int index;
    private String url;

    public NumStr(int index, String url) {
        this.index = index;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int compareTo(NumStr another) {
        // Integer.compare does not overflow the way subtraction can. Two entries with the same
        // index compare equal whatever their url.
        return Integer.compare(index, another.index);
    }
}
