/*
 * Eagerly created single instance holding the public send log, to which BLEManager adds one line
 * per message and which a disconnect empties.
 */
package com.example.mylibrary.util;

import java.util.ArrayList;

/**
 * 饿汉式单例，保存发送记录
 */
public class SingletonStarving {

    private static final SingletonStarving instance = new SingletonStarving();

    public ArrayList<String> arrayList = new ArrayList<>();

    private SingletonStarving() {
    }

    public static SingletonStarving getInstance() {
        return instance;
    }
}
