package com.telvivan.wizlearnapp.utils;

/** The app's static helpers under another name: every member is util.AppUtils'. */
public class AppUtils extends com.telvivan.wizlearnapp.util.AppUtils {
}
