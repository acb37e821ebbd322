package com.telvivan.wizlearnapp.util;

/** UrlBuilder under another name: some callers encrypt their parameters as UrlEncoder.encryptParam. */
public class UrlEncoder extends UrlBuilder {
}
