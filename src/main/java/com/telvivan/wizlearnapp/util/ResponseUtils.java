package com.telvivan.wizlearnapp.util;

/** The app's static helpers under another name: every member is AppUtils'. */
public class ResponseUtils extends AppUtils {
}
