package com.telvivan.wizlearnapp.utils;

import com.telvivan.wizlearnapp.util.AppUtils;

/** The app's static helpers under another name: every member is AppUtils'. */
public class CommonUtils extends AppUtils {
}
