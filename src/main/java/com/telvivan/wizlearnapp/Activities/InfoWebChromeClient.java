/*
 * A WebChromeClient with no overrides, whose constructor does not keep the activity it receives.
 */
package com.telvivan.wizlearnapp.Activities;

import android.webkit.WebChromeClient;

class InfoWebChromeClient extends WebChromeClient {

  InfoWebChromeClient(InfoActivity activity) {
  }
}
