/*
 * A WebChromeClient with default behaviour; the activity argument is ignored.
 */
package com.telvivan.wizlearnapp.Activities;

import android.webkit.WebChromeClient;

class MediaChromeClient extends WebChromeClient {
    MediaChromeClient(MPMediaUploadActivity mPMediaUploadActivity) {
    }
}
