/*
 * Application subclass exposing one static string-to-long map, null until assigned.
 */
package com.example.uhou.widget;

import android.app.Application;

import java.util.Map;


public class App extends Application{

    static public Map<String,Long> map;



}
